/*
 * Shows a driving route between two points passed in the launching intent and can send that trip,
 * with a screenshot of the map, to a server. onCreate reads the points and route preference,
 * builds the views and map, and animates the info panels in; once the map reports it has loaded, a
 * route is calculated. The navigation listener, registered in onResume and removed in onPause,
 * draws the route and fills in distance and time when calculation succeeds, then reveals the go
 * button. Tapping go asks for confirmation, then takes a map screenshot, saves it as a PNG and
 * uploads it with the destination as JSON, guarded by a 30-second timeout.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.base.TtsDemo;
import com.bean.PoiBean;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.yolanda.nohttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The starting point and end point are both required. Without either the screen closes at once,
 * and none of the map, navigation or handler fields are created.
 */
public class SimpleNaviRouteActivity extends BaseActivity {

	/**
	 * Used to post the upload timeout and the delayed close of the success dialog; onDestroy drops
	 * everything still queued on it.
	 */
	private SimpleNaviRouteActivity.MyHandler handler;

	/**
	 * Progress dialog shown from the moment the trip send is confirmed until the upload succeeds,
	 * fails or times out; a single instance is reused for every attempt.
	 */
	private Dialog dialog;
	private RelativeLayout relativeLayout;
	private LinearLayout linear;
	private TextView tv_distance;
	private TextView tv_time;
	// 设置偏好
	private TextView tv_preference;
	private TextView tv_title;
	private TextView tv_snippet;

	private ScrollView scrollView;
	private TextView tv_route;

	// 出发
	private ImageView go;

	// 收藏
	private TextView btn_collect;

	/**
	 * The upload request currently in flight, kept so that the timeout can cancel it.
	 */
	private Request<String> post;

	/**
	 * The pending timeout, if any. Every path that ends the upload removes it and sets it to null,
	 * so a late timeout cannot dismiss a dialog from a later attempt.
	 */
	private Runnable timeOutRunnable;

	// 返回
	private ImageView image_back;

	/**
	 * Static reference to the live instance, used by callbacks and toasts; onDestroy clears it
	 * only while it still points at the instance being destroyed.
	 */
	public static SimpleNaviRouteActivity context;
	// 地图
	private MapView mMapView;
	private AMap mAmap;

	/**
	 * Set only by the map-loaded callback. Route calculation and every zoomToSpan call depend on
	 * it, because fitting the camera before the map has loaded is skipped.
	 */
	private boolean mIsMapLoaded = false;
	private AMapNavi mAmapNavi;
	/**
	 * A single overlay that is reused for every route result; initNavi clears it before redrawing.
	 */
	private RouteOverLay mRouteOverLay;

	/**
	 * Created lazily and cached by getAMapNaviListener, so onPause removes the same object that
	 * onResume registered.
	 */
	private AMapNaviListener mAmapNaviListener;

	private Animation animTopIn,animTopOut;

	private Animation animDrownIn, animDrownOut, animDrownInGo, animDrownOutGo;

	// 路线规划
	private int type = AMapNavi.DrivingDefault;

	/**
	 * Each list holds exactly one point, the origin and the destination, rebuilt in onCreate from
	 * the intent's PoiBeans.
	 */
	private List<NaviLatLng> from = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> to = new ArrayList<NaviLatLng>();

	private PoiBean startPoint, endPoint;
	private Bitmap startBmp, endBmp;

	/**
	 * Records the result of the most recent route calculation; reset before each new calculation
	 * starts.
	 */
	private boolean mIsCalculateRouteSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_navi_route);
        // The preference defaults to AMapNavi.DrivingDefault when the intent carries none; it is
        // later passed to route calculation, the preference screen and the upload body.
        type = getIntent().getIntExtra("type", AMapNavi.DrivingDefault);
		startPoint = (PoiBean) getIntent().getExtras().getSerializable("startPoint");
		endPoint = (PoiBean) getIntent().getExtras().getSerializable("endPoint");
		if (startPoint == null || endPoint == null) {
			ScreenSwitch.finishNormal(SimpleNaviRouteActivity.this);
		} else {
			handler = new SimpleNaviRouteActivity.MyHandler(context);
			context = SimpleNaviRouteActivity.this;
			dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
			startBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_car_nor);
			endBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.route_end);

			// Clearing first keeps each list at one entry.
			from.clear();
			to.clear();
			from.add(new NaviLatLng(startPoint.getLatitude(), startPoint.getLongitude()));
			to.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
			
			initView();
			initAnimation();
			initMap(savedInstanceState);
			// The 200 ms delay lets layout finish before the slide-in animations start.
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showView();
				}
			}, 200);
		}

	}

	/**
	 * Fills the header and the distance and time labels from the calculated path; it does nothing
	 * if the navigation instance has no path yet.
	 */
	private void initData() {
		AMapNaviPath path = mAmapNavi.getNaviPath();
		if (path == null) {
			return;
		}

		String destination = endPoint.getTitle();
		String endAddress = endPoint.getCityName() + endPoint.getAdName() + endPoint.getSnippet();
		tv_title.setText(destination);
		tv_snippet.setText(endAddress);
		// The path length is truncated, not rounded, to one decimal place in the km label. For
		// example, 12345 gives 12.345, times 10 is 123.45, cast to 123, then divided by 10 is
		// 12.3.
		double distanceTotal = (int) ((double) path.getAllLength() / 1000 * 10) * 1.0 / 10;
		// This is ceiling division into whole minutes: 61 becomes (61+59)/60 = 2, 60 becomes 1,
		// and 0 stays 0.
		int timeInt = (path.getAllTime() + 59) / 60;
		path.getTollCost();
		tv_time.setText("约" + timeInt + "分钟");
		tv_distance.setText(String.valueOf(distanceTotal) + "km");
	}

	/**
	 * Looks up the views and wires the clickable ones to onClick. It also shows the destination
	 * title and address right away, before any route exists.
	 */
	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		linear = (LinearLayout) findViewById(R.id.linear);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_preference = (TextView) findViewById(R.id.tv_preference);
		tv_preference.setOnClickListener(this);
		go = (ImageView) findViewById(R.id.go);
		go.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_snippet = (TextView) findViewById(R.id.tv_snippet);
		tv_route = (TextView) findViewById(R.id.tv_route);
		// The distance label is the view with id end_address, and the time label is the view with
		// id car_ico.
		tv_distance = (TextView) findViewById(R.id.end_address);
		tv_time = (TextView) findViewById(R.id.car_ico);
		btn_collect = (TextView) findViewById(R.id.btn_collect);
		btn_collect.setOnClickListener(this);

		String destination = endPoint.getTitle();
		String endAddress = endPoint.getCityName() + endPoint.getAdName() + endPoint.getSnippet();
		tv_title.setText(destination);
		tv_snippet.setText(endAddress);
	}

	/**
	 * 初始化地图
	 *
	 */
	private void initMap(Bundle savedInstanceState) {
		if (mAmapNavi == null) {
			mAmapNavi = AMapNavi.getInstance(context);
		}
		mMapView = (MapView) findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);
		if (mAmap == null) {
			mAmap = mMapView.getMap();
			UiSettings mUiSettings = mAmap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mAmap.setMapType(3);
			LatLng latlng = new LatLng(startPoint.getLatitude(), startPoint.getLongitude());
			mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
			mAmap.setOnMapLoadedListener(onMapLoadedListener);
			// The overlay is created here, but the route is attached later in initNavi.
			mRouteOverLay = new RouteOverLay(mAmap, null);
		}
	}

	/**
	 * Draws the current path with traffic colouring and the custom start and end bitmaps. Half a
	 * second later it animates the go button in, so the button only appears after a route exists.
	 */
	private void initNavi() {
		AMapNaviPath path = mAmapNavi.getNaviPath();
		if (path != null) {
			// Removing the overlay first means a recalculated route replaces the old drawing
			// instead of being added on top of it.
			mRouteOverLay.removeFromMap();
			mRouteOverLay.setRouteInfo(path);
			mRouteOverLay.setTrafficLine(true);
			mRouteOverLay.setStartPointBitmap(startBmp);
			mRouteOverLay.setEndPointBitmap(endBmp);
			mRouteOverLay.addToMap();
			if (mIsMapLoaded && mRouteOverLay != null) {
				mRouteOverLay.zoomToSpan();
			}
			
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showGo();
				}
			}, 500);
		}
	}

	/**
	 * Route calculation is started from here so that it runs only after the map has loaded.
	 */
	private AMap.OnMapLoadedListener onMapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			mIsMapLoaded = true;
			// 算路
			mIsCalculateRouteSuccess = false;
			calculateDriveRoute(type);
		}
	};

	/**
	 * The result arrives asynchronously through onCalculateRouteSuccess or
	 * onCalculateRouteFailure. A false return value here means the request itself was rejected,
	 * and only a toast is shown.
	 */
	private void calculateDriveRoute(int startType) {
		if (mIsMapLoaded) {
			// The null argument passes no waypoints between from and to.
			boolean result = mAmapNavi.calculateDriveRoute(from, to, null, startType);
			if (!result) {
				Tools.ShowToastTemporary(context, "路线计算失败,检查参数情况");
			}
		} else {
			Tools.ShowToast(context, "地图加载失败!");
		}
	}

	/**
	 * The back arrow closes the screen. Preference opens PreferenceWayActivity with the current
	 * type and both points. Collect opens SetAddressActivity with the destination title. Go refits
	 * the route on screen and asks for confirmation before sending.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.image_back: {
			ScreenSwitch.finishNormal(context);
		}
			break;
		case R.id.tv_preference: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putSerializable("startPoint", startPoint);
			bundle.putSerializable("endPoint", endPoint);
			ScreenSwitch.startActivity(context, PreferenceWayActivity.class, bundle);
		}
			break;
		case R.id.btn_collect: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putString("address", endPoint.getTitle());
			ScreenSwitch.startActivity(context, SetAddressActivity.class, bundle);
		}
			break;
		case R.id.go: {
			if (mIsMapLoaded && mRouteOverLay != null) {
				mRouteOverLay.zoomToSpan();
			}
			showDialog();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * A confirmation dialog where the left button just closes. The right button shows the progress
	 * dialog, starts the screenshot and upload chain, and arms the 30-second timeout.
	 */
	private void showDialog() {
		final Dialog dialog = MyDialog.getInstance().showDialgTwo(context, "是否将本次行程发送给车载后视镜?", "取消", "确定",
				Color.parseColor("#ffffff"), 0, R.drawable.shape_corners_button_yellow_4, R.drawable.shape_corners_button_blue_4);
		dialog.show();
		MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {
			@Override
			public void onLeftClickListener(View v) {
				dialog.dismiss();
			}

			@Override
			public void onRightClickListener(View v) {
				dialog.dismiss();
				if (SimpleNaviRouteActivity.this.dialog != null && !SimpleNaviRouteActivity.this.dialog.isShowing()) {
					SimpleNaviRouteActivity.this.dialog.show();
				}
				getMapScreenShot();
				// Cancelling any earlier timeout before arming a new one keeps only one pending,
				// even if the user confirms twice.
				if (timeOutRunnable != null && handler != null) {
					handler.removeCallbacks(timeOutRunnable);
					timeOutRunnable = null;
				}
				// If the progress dialog is still showing when the timeout fires, the upload is
				// treated as timed out: the dialog closes, a toast is shown and the request is
				// cancelled.
				timeOutRunnable = new Runnable() {
					@Override
					public void run() {
						if (SimpleNaviRouteActivity.this.dialog != null && SimpleNaviRouteActivity.this.dialog.isShowing()) {
							SimpleNaviRouteActivity.this.dialog.dismiss();
							Tools.ShowToast(SimpleNaviRouteActivity.context, "网络超时！");
							if (post != null)
								post.cancel();
						}
					}
				};
				handler.postDelayed(timeOutRunnable, 30 * 1000);

			}
		});
	}

	/**
	 * Builds the JSON body and sends it together with the screenshot file. The callbacks end the
	 * progress state on success or failure, and the image file is deleted on failure or on any
	 * exception while building the request.
	 */
	private void postToService(String f_image) {
		try {
			JSONObject json = new JSONObject();
			json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());

			String snippet = endPoint.getSnippet();
			// The address falls back to city plus district when the snippet is empty. For example,
			// title "A" with an empty snippet becomes "A," followed by the city and district
			// names.
			if (TextUtils.isEmpty(snippet)) {
				snippet = endPoint.getCityName() + endPoint.getAdName();
			}
			json.put("endPointName", endPoint.getTitle() + "," + snippet);
			json.put("endPointLatitude", endPoint.getLatitude());
			json.put("endPointLongitude", endPoint.getLongitude());
			json.put("preferenceType", type);

			File file = new File(f_image);
			post = NetWorkUtils.postToService(context, "http://www.navshare.example/app-client/trav-a", json.toString(), file, null,
					new NetWorkUtils.RequestCallBackListener() {
						@Override
						public void onLoading(int total, int current, long fileCount) {
						}

						@Override
						public void onSuccess(String result) {
							// Clearing the timeout first stops it from toasting a timeout after a
							// reply has already arrived.
							if (timeOutRunnable != null && handler != null) {
								handler.removeCallbacks(timeOutRunnable);
								timeOutRunnable = null;
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								SimpleArrayMap<String, Object> map = JsonParser.getSetPWDMessage(result.trim());
								String resultCode = (String) map.get("resultCode");
								String errorMsg = (String) map.get("errorMsg");
								// Only resultCode "00" counts as success; any other code shows
								// errorMsg. In both cases the raw response is then shown in a
								// toast.
								if ("00".equals(resultCode)) {
									// 发送成功 弹框提示
									final Dialog dialog = MyDialog.getInstance().showDialgSingle(context, "本次行程已发送给车载后视镜祝您旅途愉快");
									dialog.show();
									MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {
										@Override
										public void onLeftClickListener(View v) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												context.finish();
											}
										}

										@Override
										public void onRightClickListener(View v) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												context.finish();
											}
										}
									});

									// The success dialog closes itself and finishes the screen
									// after 10 seconds if neither button is pressed; the checks
									// that it is still showing stop a second finish after a click.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												context.finish();
											}
										}
									}, 10 * 1000);
								} else {
									Tools.ShowToast(context, errorMsg);
								}
								Tools.ShowToastTemporary(SimpleNaviRouteActivity.context, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart(long totalLength) {
						}

						@Override
						public void onFailure(Exception error, String msg) {
							if (timeOutRunnable != null && handler != null) {
								handler.removeCallbacks(timeOutRunnable);
								timeOutRunnable = null;
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// On failure the uploaded image is removed and the screen closes.
							Tools.deleteFile(new File(f_image));
							context.finish();
						}

						@Override
						public void onCancelled(Exception e) {
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			Tools.deleteFile(new File(f_image));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		if (mAmapNavi != null) {
			mAmapNavi.setAMapNaviListener(getAMapNaviListener());
		}
		// Refits the camera to the route when returning to this screen.
		if (mIsMapLoaded && mRouteOverLay != null) {
			mRouteOverLay.zoomToSpan();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		if (mAmapNavi != null) {
			mAmapNavi.removeAMapNaviListener(getAMapNaviListener());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed closes of the success and upload dialogs are dropped with the screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			// mMapView is set only when onCreate got past the missing-point check, so this guard
			// also skips destroying navigation that was never created.
			mAmapNavi.destroy();
		}
		if (context == this) {
			context = null;
		}
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		animDrownOut = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownIn = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		// The go button gets its own animation objects, so its timing and listeners stay separate
		// from the bottom panel's.
		animDrownOutGo = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownInGo = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		// The overshoot makes the go button slide past its resting place and settle back into it.
		animDrownInGo.setInterpolator(new OvershootInterpolator());
		animTopIn = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		animTopOut = AnimationUtils.loadAnimation(context, R.anim.push_top_out);

		animDrownIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				linear.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Posting with zero delay applies the visibility change after the animation
				// callback has returned.
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						linear.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
		});
		
		animDrownOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				linear.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						linear.setVisibility(View.GONE);
					}
				}, 0);
			}
		});
		
		animTopIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				relativeLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						relativeLayout.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
		});
		
		animTopOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				relativeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						relativeLayout.setVisibility(View.GONE);
					}
				}, 0);
			}
		});
		
		animDrownInGo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				go.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						go.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
		});
		
		animDrownOutGo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				go.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						go.setVisibility(View.GONE);
					}
				}, 0);
			}
		});
		
	}
	
	/**
	 * Sets both durations to 500 ms and starts the top panel and bottom panel animations together.
	 */
	private void showView() {
		animTopIn.setDuration(500);
		relativeLayout.setVisibility(View.INVISIBLE);
		relativeLayout.startAnimation(animTopIn);
		
		animDrownIn.setDuration(500);
		linear.setVisibility(View.INVISIBLE);
		linear.startAnimation(animDrownIn);
	}
	
	private void showGo() {
		// Clearing any running animation lets the go button restart cleanly when a new route is
		// drawn.
		go.clearAnimation();
		animDrownInGo.setDuration(500);
		go.setVisibility(View.VISIBLE);
		go.startAnimation(animDrownInGo);
	}
	
	/**
	 * 截取地图画面并保存为图片后上传
	 */
	public void getMapScreenShot() {
		mAmap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				FileOutputStream fos = null;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				if (bitmap == null) {
					return;
				}
				try {
					// File names come from the time down to the second, placed in the directory
					// given by BaseApplication.f_image.
					String f_image = BaseApplication.f_image.getAbsolutePath() + File.separator + sdf.format(new Date()) + ".png";
					fos = new FileOutputStream(f_image);
					// The quality value 100 has no effect on PNG output, since PNG is lossless.
					// The stream is flushed and closed whatever the result, and the upload starts
					// only if compress returned true.
					boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 截屏
					if (b) {
						postToService(f_image);
						Tools.ShowToastTemporary(SimpleNaviRouteActivity.context, "截屏成功");
					} else {
						Tools.ShowToastTemporary(SimpleNaviRouteActivity.context, "截屏失败");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Tools.ShowToast(SimpleNaviRouteActivity.context, "获取图片失败");
					}
				} catch (FileNotFoundException e) {
					Tools.ShowToast(SimpleNaviRouteActivity.context, "发送失败,请重新尝试");
					UtilSharedPreference.saveString(SimpleNaviRouteActivity.context,Constants.FileName, "");
					BaseApplication.getInstance().creatFils();
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and reported as consumed, so closing goes through
		// ScreenSwitch.finishNormal, like the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScreenSwitch.finishNormal(context);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Most of the callbacks are empty; only spoken navigation text, route success and route
	 * failure are acted on.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {
				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void onStartNavi(int arg0) {

				}

				@Override
				public void onReCalculateRouteForYaw() {

				}

				@Override
				public void onReCalculateRouteForTrafficJam() {

				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {

				}

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {

				}

				@Override
				public void onGetNavigationText(int arg0, String text) {
					Tools.Log(text);
				}

				@Override
				public void onEndEmulatorNavi() {

				}

				// The overlay is drawn before the labels are filled, and the success flag is set
				// last.
				@Override
				public void onCalculateRouteSuccess() {
					new TtsDemo(context).say("路径规划成功");
					initNavi();
					initData();
					mIsCalculateRouteSuccess = true;
				}

				@Override
				public void onCalculateRouteFailure(int errorInfo) {
					new TtsDemo(context).say("路径规划失败");
					mIsCalculateRouteSuccess = false;
				}

				@Override
				public void onArrivedWayPoint(int wayID) {

				}

				@Override
				public void onArriveDestination() {

				}

				@Override
				public void onGpsOpenStatus(boolean enabled) {

				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

				}

				@Override
				public void onNaviInfoUpdate(NaviInfo naviinfo) {

				}
			};
		}
		return mAmapNaviListener;
	}
	
	/**
	 * Holds the activity only through a WeakReference, so messages still queued on it do not keep
	 * a destroyed screen in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity activity = mActivityReference.get();
		}
	}

}
