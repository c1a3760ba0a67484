/*
 * Presents a planned route on an AMap map and lets the user capture it. onCreate decodes the
 * marker bitmaps, builds the map and a RouteOverLay, and draws the path the shared AMapNavi
 * instance currently holds. It then fills the destination, distance and time labels from that
 * path. The order matters because each step uses fields set by the one before. About 200 ms later
 * the top and bottom panels slide in, and the go button follows two seconds after the bottom panel
 * lands. Tapping go fits the route to the screen, then one second later saves a PNG screenshot and
 * shows a confirmation dialog.
 */
package com.zenmelia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.PoiBean;
import com.utils.MyDialog;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 规划路线页面
 */
public class NaviRouteActivity extends BaseActivity implements AMap.OnMapLoadedListener {

	private MapView mMapView;
	private TextView tv_title;
	private TextView tv_snippet;
	private TextView tv_route;
	private TextView tv_distance;
	private TextView tv_time;
	private TextView btn_collect;
	private TextView tv_preference;
	private ImageView image_back;
	private RelativeLayout relativeLayout;

	private ScrollView scrollView;
	private LinearLayout linear;

	private AMap mAmap;
	private AMapNavi mAmapNavi;
	private RouteOverLay mRouteOverLay;
	private AMapNaviPath naviPath;
	/**
	 * Set only by onMapLoaded; zoomToSpan calls from onResume and the go button are skipped until
	 * it is true.
	 */
	private boolean mIsMapLoaded = false;
	private NaviRouteActivity context;
	private Bitmap startBmp;
	private Bitmap endBmp;
	private PoiBean startPoint;
	private PoiBean endPoint;
	private ImageView go;
	private Animation animDrownOut, animDrownIn;
	private Animation animDrownOutGo, animDrownInGo;
	private Animation animTopIn, animTopOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		context = this;
		// Decoded before initNavi, which hands them to the overlay as start and end markers.
		startBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.route_car);
		endBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.route_end);
		startPoint = (PoiBean) getIntent().getExtras().getSerializable("startPoint");
		endPoint = (PoiBean) getIntent().getExtras().getSerializable("endPoint");
		initView();
		initMap(savedInstanceState);
		initNavi();
		initData();
		initAnimation();
		// Runs on the shared main handler 200 ms later, by which time initAnimation has created
		// the animations that showView starts.
		BaseApplication.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showView();
			}
		}, 200);
	}

	private void initData() {
		// With no path the labels keep their layout text. endPoint must be non-null whenever a
		// path exists, since its title and address parts are read without a check.
		if (null != naviPath) {
			tv_title.setText(endPoint.getTitle());
			tv_snippet.setText(endPoint.getCityName() + endPoint.getAdName() + endPoint.getSnippet());
			// Truncates to one decimal: 12345 m gives 12.345 * 10 = 123.45, cast to 123, then
			// 12.3.
			double kiloMeter = (int) (naviPath.getAllLength() / 1000d * 10) / 10d;
			// minutes, rounded up
			int totalSecond = (naviPath.getAllTime() + 60 - 1) / 60;
			naviPath.getTollCost();
			tv_time.setText("约" + totalSecond + "分钟");
			tv_distance.setText(String.valueOf(kiloMeter) + "km");
		}
	}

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
		tv_distance = (TextView) findViewById(R.id.end_address);
		tv_time = (TextView) findViewById(R.id.car_ico);
		btn_collect = (TextView) findViewById(R.id.btn_collect);
		btn_collect.setOnClickListener(this);
	}

	private void initMap(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);
		// mAmap is null on the first call, so the map settings and overlay are created once; the
		// overlay must exist before initNavi uses it.
		if (mAmap == null) {
			mAmap = mMapView.getMap();
			mAmap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮不显示
			mAmap.setMapType(3);
			mAmap.setOnMapLoadedListener(this);
			mRouteOverLay = new RouteOverLay(mAmap, null);
		}

	}

	private void initNavi() {
		mAmapNavi = AMapNavi.getInstance(this);

		// No route is computed here; the path is read from the AMapNavi singleton, and when it is
		// null no overlay is added.
		naviPath = mAmapNavi.getNaviPath();
		if (naviPath != null) {
			mRouteOverLay.setRouteInfo(naviPath);
			mRouteOverLay.setTrafficLine(true);
			mRouteOverLay.setStartPointBitmap(startBmp);
			mRouteOverLay.setEndPointBitmap(endBmp);
			mRouteOverLay.addToMap();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.image_back:
				ScreenSwitch.finishNormal(context);
				break;
			case R.id.go:
				// Without a loaded map the zoom is skipped, but the screenshot still runs.
				if (mIsMapLoaded && null != mRouteOverLay) {
					mRouteOverLay.zoomToSpan();
				}
				// The capture waits 1000 ms so the zoom has time to redraw before the frame is
				// taken.
				BaseApplication.mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getMapScreenShot();
					}
				}, 1000);

				break;
		}
	}

	private void showDialog() {
		// The listener is registered on the shared MyDialog instance after the dialog is shown;
		// only the left button acts, dismissing this dialog.
		final Dialog d = MyDialog.getInstance().showDialgSingle(context, "本次行程已发送给车载后视镜祝你旅途愉快");
		d.show();
		MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {

			@Override
			public void onRightClickListener(View v) {

			}

			@Override
			public void onLeftClickListener(View v) {
				d.dismiss();

			}
		});
	}

	/**
	 * MapView needs each lifecycle call forwarded; this one, together with the onCreate call in
	 * initMap, lets the map restore its state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		if (mIsMapLoaded && null != mRouteOverLay) {
			mRouteOverLay.zoomToSpan();
		}
		// Posting defers the scroll until the current message is handled, so the ScrollView jumps
		// to its bottom after onResume returns.
		BaseApplication.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map view is torn down along with the activity.
		mMapView.onDestroy();
		if (null != context) {
			finish();
			context = null;
		}
	}

	@Override
	public void onMapLoaded() {
		// After this flag is set, zoom calls from onResume and the go button take effect; this
		// call fits the route right after loading.
		mIsMapLoaded = true;
		if (null != mRouteOverLay) {
			mRouteOverLay.zoomToSpan();
		}
	}

	private void initAnimation() {

		// Separate instances of the same resources are loaded for the go button, so its overshoot
		// interpolator and listeners leave the panel animations unchanged.
		animDrownOut = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownIn = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);

		animDrownOutGo = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownInGo = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		animDrownInGo.setInterpolator(new OvershootInterpolator());

		animTopIn = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		animTopOut = AnimationUtils.loadAnimation(context, R.anim.push_top_out);

		// Each listener follows one pattern: the view is marked hidden at start, yet a parent
		// still draws a child with a running animation, so the slide shows; the final visibility
		// is then posted to the main handler.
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
				BaseApplication.mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						linear.setVisibility(View.VISIBLE);
					}
				}, 0);

				// The go button slides in 2000 ms after the bottom panel's slide-in ends.
				BaseApplication.mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showGo();
					}
				}, 2000);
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

	private void showView() {
		// Durations are set to 500 ms here, overriding any value in the animation resources.
		animTopIn.setDuration(500);
		relativeLayout.setVisibility(View.INVISIBLE);
		relativeLayout.startAnimation(animTopIn);

		animDrownIn.setDuration(500);
		linear.setVisibility(View.INVISIBLE);
		linear.startAnimation(animDrownIn);
	}

	private void showGo() {
		animDrownInGo.setDuration(500);
		// Made visible before starting; its listener then sets it INVISIBLE while animating and
		// VISIBLE at the end.
		go.setVisibility(View.VISIBLE);
		go.startAnimation(animDrownInGo);
	}

	public void getMapScreenShot() {
		mAmap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				// Files are named by the current second, so two captures in the same second write
				// to the same path.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// A null bitmap does nothing and shows no toast.
				if (null != bitmap) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(BaseApplication.f_image.getAbsolutePath() + File.separator + sdf.format(new Date()) + ".png");
						// PNG is lossless, so the quality value has no effect; result is false
						// when encoding fails.
						boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						// flush and close sit in their own try, so their IOException is only
						// logged and the success check still uses the compress result.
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
						if (result) {
							showDialog();
							Tools.ShowToastTemporary(context, "截屏成功");
						} else {
							Tools.ShowToastTemporary(context, "截屏失败");
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();

					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags;
		// Back is consumed and leaves through ScreenSwitch.finishNormal, the same exit as the back
		// image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScreenSwitch.finishNormal(context);
			flags = true;
		} else {
			flags = super.onKeyDown(keyCode, event);
		}
		return flags;
	}
}
