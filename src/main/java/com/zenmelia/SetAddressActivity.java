/*
 * Lets the user find a place by keyword, pick one result on the map or in a list, tag it with a
 * place type, and save it as a frequent address. A keyword typed in the editor, or passed in as
 * the "address" extra, starts an asynchronous AMap POI search in the current city. Its results
 * replace listPoi and are shown in two ways: as numbered markers on the map, and as either one to
 * three horizontal rows in linear_add or items in the vertical listView. Tapping a row, a list
 * item or a marker recenters the map and sets selected. Commit uses selected to post the place to
 * the server, and the place is added to the locally saved list only when the server answers "00".
 * The type list is opened and closed through list_type_animotion, a twin list that plays the slide
 * animation before list_type itself is swapped in or out.
 */
package com.zenmelia;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SetAddressAdapter;
import com.adapter.TypeAdapter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.bean.FavoriteAddress;
import com.bean.PoiBean;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.NetWorkUtils.RequestCallBackListener;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 类名: SetAddressActivity.java (设置经常去的地点界面)<br>
 */
public class SetAddressActivity extends BaseActivity {
	private SetAddressActivity context;
	private Animation animTopIn, animDrownOut, animDrownIn;
	private LinearLayout linear, linear_add;
	private EditText editor;
	private TextView tv_cancel, tv_commit, tv_type;
	private ImageView image_search;
	private ListView listView, list_type, list_type_animotion;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Markers in the same order as listPoi, so marker i stands for result i; moveToCenter and the
	 * marker click listener rely on this. It stays null until a search returns results.
	 */
	private ArrayList<Marker> markerlst;
	private ArrayList<MarkerOptions> markerOptionlst;
	private SetAddressAdapter adapter;
	/**
	 * Shared with SetAddressAdapter, which receives this same list; a search clears and refills it
	 * in place.
	 */
	private List<PoiBean> listPoi = new ArrayList<PoiBean>();
	/**
	 * Row containers of the horizontal layout, with the same indices as listPoi; rebuilt on every
	 * search that returns fewer than four results.
	 */
	private ArrayList<LinearLayout> linears = new ArrayList<LinearLayout>();
	/**
	 * selected is an index into listPoi, or -1 until a result is chosen; commit does nothing while
	 * it is out of range. type is an index into Constants.Type_name.
	 */
	private int selected = -1, type = 0;
	private TypeAdapter typeAdapter;
	private Dialog dialogCommit;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_address);
		context = this;
		type = getIntent().getIntExtra("type", 0);
		address = getIntent().getStringExtra("address");
		// Normalised so the isEmpty check below can decide whether to search at once.
		if(address==null){address="";}

		dialogCommit = MyDialog.getInstance().setMessageProgressDialog(context,	"正在提交...");
		// initView must run first, because setType, the map listeners and search all use the views
		// it looks up.
		initView();
		initMap(savedInstanceState);
		initAnimation();
		setType();
		// A prefilled address starts a search without any user action.
		if (!TextUtils.isEmpty(address)) {
			editor.setText(address);
			search();
		}
	}

	private void setType() {
		// The label is taken from Constants.Type_name at index type, which comes from the intent
		// extra (default 0) or from a later tap in list_type.
		tv_type.setText(Constants.Type_name[type]);
	}

	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// Sets the map up only once, so the listeners are not registered again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(3);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnMapLoadedListener(onMapLoadedListener);
			aMap.setOnMarkerClickListener(onMarkerClickListener);

			// With a known location the camera starts there at zoom 15; otherwise the map keeps
			// its default camera.
			if (BaseApplication.myAMapLocation != null) {
				LatLng latLng = new LatLng(BaseApplication.myAMapLocation.getLatitude(),
						BaseApplication.myAMapLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));  
			}

			// A tap on the map only closes the type list; it never changes the selection.
			aMap.setOnMapClickListener(new OnMapClickListener(){
				@Override
				public void onMapClick(LatLng latLng) {
					if(list_type.getVisibility() ==View.VISIBLE){
						dismissView();
					}
				}
			});
		}
	}

	private void initView() {
		linear = (LinearLayout) findViewById(R.id.linear);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);

		editor = (EditText) findViewById(R.id.editor);
		editor.setOnClickListener(this);
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key closes an open type list instead of searching. Returning false lets
				// the editor go on with its default handling of the action.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					if(list_type.getVisibility() ==View.VISIBLE){
						dismissView();
					}else{
						search();
					}
					break;
				}
				return false;
			}
		});
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new SetAddressAdapter(context, listPoi);
		listView.setAdapter(adapter);
		// moveToCenter scrolls the list again through listViewMoveTo once its camera animation
		// finishes, while listView is visible.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveToCenter(position);
				listViewMoveTo(position);
			}
		});

		linear_add = (LinearLayout) findViewById(R.id.linear_add); // 横竖切换显示位置

		list_type = (ListView) findViewById(R.id.list_type); // 地点类型选择列表
		list_type_animotion = (ListView) findViewById(R.id.list_type_animotion); // 地点类型选择列表

		typeAdapter = new TypeAdapter(context, Constants.Type_name);
		list_type.setAdapter(typeAdapter);
		list_type_animotion.setAdapter(typeAdapter);
		// Only list_type takes clicks; list_type_animotion shares the adapter but is only there to
		// animate.
		list_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type = position;
				dismissView();
				tv_type.setText(Constants.Type_name[position]);
			}
		});
	}

	private void listViewMoveTo(final int position) {
		// Highlights the row through the adapter and copies the title into the editor; setting the
		// text does not start a search.
		adapter.refrushData(listPoi, position);
		selected = position;
		editor.setText(listPoi.get(selected).getTitle());
		// Posted so the scroll is measured after the list has laid out its current children.
		listView.post(new Runnable() {
			@Override
			public void run() {
				int distance = getScrollY(position);
				listView.smoothScrollBy(distance + 2, 500);
			}
		});
	}

	/**
	 * Estimates how far position is from the list's top edge. It measures row 0 and assumes every
	 * row has that height, then adds the top of the first visible child, which is negative when
	 * that child is partly scrolled off. Example: h=100, first visible position 2, top=-30,
	 * position 5 gives (5-2)*100-30 = 270, so the caller scrolls by 272 and row 5 moves to the
	 * top. It returns 0 when the list has no children.
	 */
	private int getScrollY(int position) {
		int selectedY = 0;
		View item = adapter.getView(0, null, listView);
		item.measure(0, 0);
		int h = item.getMeasuredHeight();
		View c = listView.getChildAt(0);
		if (c != null) {
			int firstPosition = listView.getFirstVisiblePosition();
			int top = c.getTop();
			selectedY = (position - firstPosition) * h + top;
		}
		return selectedY;
	}

	private void moveToCenter(final int index) {
		// An index with no marker is ignored; this also covers an empty marker list.
		if (index < markerlst.size()) {
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The screen closed meanwhile: nothing to move.
					if (context == null) {
						return;
					}
					// Keeps the current zoom and only pans, over 500 ms.
					final float zoom = aMap.getCameraPosition().zoom;
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerlst.get(index).getPosition(), zoom),500, 
						new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							for (int i = 0; i < markerlst.size(); i++) {
								if (index == i) {
									markerlst.get(i).setIcon(getMarker(true, i));
									markerlst.get(i).setToTop();
								} else {
									markerlst.get(i).setIcon(getMarker(false, i));
								}
								markerlst.get(i).isPerspective();
							}
							if (listView.getVisibility() == View.VISIBLE) {listViewMoveTo(index);}
						}
						@Override
						public void onCancel() {}
					});
				}
			}, 100);
		} 
	}

	private void poiSearch(String keyWord) {
		// The category is empty and the city is BaseApplication.CityName. Only the first page of
		// 10 results is requested.
		Query query = new Query(keyWord, "", BaseApplication.CityName);
		query.setPageSize(10); 
		query.setPageNum(0); 
		PoiSearch poiSearch = new PoiSearch(context, query); 
		poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult poiResult, int rCode) {
				// The user has left the screen: the result is not shown.
				if (context == null) {
					return;
				}
				// rCode 0 means the search succeeded. A success with no results, like a failure,
				// keeps the previous results and markers and only shows a toast.
				if (rCode == 0) {
					Tools.Log("poiResult=" + poiResult.toString());
					ArrayList<PoiItem> result = poiResult.getPois();
					if(result.size()>0){
						listPoi.clear();
						for (int i = 0; i < result.size(); i++) {
							PoiBean bean = new PoiBean(result.get(i).getTitle(), result.get(i).getSnippet(),
									result.get(i).getAdName(), result.get(i).getCityName(), result.get(i).getDirection(),
									result.get(i).getPoiId(),result.get(i).getTypeDes(),
									result.get(i).getLatLonPoint().getLatitude(), result.get(i).getLatLonPoint().getLongitude());
							listPoi.add(bean);
						}
						// One to three results are shown as horizontal rows, and four or more in
						// the vertical list. The rows are thrown away and rebuilt on every search.
						if (listPoi.size() < 4) { // 横向
							listView.setVisibility(View.GONE);
							linear_add.setVisibility(View.VISIBLE);
							linear_add.removeAllViews();
							linears.clear();
							for (int i = 0; i < listPoi.size(); i++) {
								final int index = i;
								PoiBean bean = listPoi.get(i);
								String address = bean.getCityName() + bean.getAdName() + bean.getSnippet();
								View item = LayoutInflater.from(context).inflate(R.layout.set_address_item, null);
								LinearLayout linear = (LinearLayout) item.findViewById(R.id.linear);
								TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
								TextView tv_snippet = (TextView) item.findViewById(R.id.tv_snippet);
								ImageView view = (ImageView) item.findViewById(R.id.image_selected);
								linears.add(linear);
								// The number in front of the title is 1-based, matching the label
								// on the marker.
								tv_title.setText((index + 1) + bean.getTitle());
								tv_snippet.setText(address);
								linear.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Highlights the tapped row, resets the colour of the
										// others, and makes that result the selection and the map
										// center.
										for (int j = 0; j < linears.size(); j++) {
											if (index == j) {
												selected = j;
												linears.get(j).setBackgroundColor(Color.parseColor("#6cd2d0"));
												moveToCenter(index);
												editor.setText(listPoi.get(index).getTitle());
											} else {
												linears.get(j).setBackgroundColor(Color.parseColor("#cc1b1b1b"));
											}
										}
									}
								});
								// The first row is preselected, so commit works without a tap.
								if (index == 0) {
									selected = 0;
									linears.get(index).setBackgroundColor(Color.parseColor("#6cd2d0"));
								}
								linear_add.addView(item);
							}
						} else { // 竖向
							listView.setVisibility(View.VISIBLE);
							linear_add.setVisibility(View.GONE);
							// In the vertical case, selected is set when moveToCenter(0) finishes
							// its camera animation and calls listViewMoveTo(0).
							adapter.refrushData(listPoi, 0);
						}
						// Replaces the markers with the first result highlighted, then centers the
						// map on it.
						addMarkersToMap(0);
						moveToCenter(0);
					}else{
						Tools.ShowToast(context, "没搜索到,请重新输入关键字");
					}
				} else {
					Tools.ShowToastTemporary(context, "没搜索到,请重新输入关键字");
				}
			}
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
				Tools.ShowToastTemporary(context, "点击=" + poiItemDetail.toString());
			}
		});
		poiSearch.searchPOIAsyn();
	}

	private void addMarkersToMap(int index) {
		if(aMap!=null){
			// clear() removes everything drawn on the map, not only the previous markers.
			aMap.clear();
			markerOptionlst = new ArrayList<MarkerOptions>();
			for (int i = 0; i < listPoi.size(); i++) {
				PoiBean bean = listPoi.get(i);
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(bean.getLatitude(), bean.getLongitude()));
				BitmapDescriptor bitmap = (i == index) ? getMarker(true, i) : getMarker(false, i);
				markerOption.icon(bitmap);
				markerOptionlst.add(markerOption);
			}
			markerlst = aMap.addMarkers(markerOptionlst, true);
		}
	}

	/**
	 * A new view is inflated for every call and turned into a bitmap, so its label (the 1-based
	 * position) and background are fixed in the icon. The parameter selected hides the field of
	 * the same name.
	 */
	private BitmapDescriptor getMarker(boolean selected, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.drive_route_marker, null);
		TextView marker = (TextView) view.findViewById(R.id.marker);
		marker.setText("" + (position + 1));
		if (selected) {
			marker.setBackgroundResource(R.mipmap.marke_per);
		} else {
			marker.setBackgroundResource(R.mipmap.marke_nor);
		}
		return BitmapDescriptorFactory.fromView(view);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.editor:
			// In each case below, a tap while the type list is open only closes the list, except
			// cancel, which closes it and then finishes.
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}
			break;
		case R.id.image_search:
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}else{
				search();
			}
			break;
		case R.id.tv_type:
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}else{
				showView();
			}
			break;
		case R.id.tv_cancel:
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.tv_commit:
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}else{
				try {
					// Commit needs a valid selection; otherwise the tap does nothing.
					if (selected >= 0 && selected < listPoi.size()) {
						PoiBean bean = listPoi.get(selected);
						// Loads the saved addresses and appends the new one in memory only; the
						// list is written back only after the server accepts it. If loading fails,
						// the stack trace is printed and nothing is sent.
						ArrayList<FavoriteAddress> list = Tools.getSaveAddress(context);
						FavoriteAddress favoriteAddress = new FavoriteAddress();
						favoriteAddress.setName(bean.getTitle());
						favoriteAddress.setAddress(bean.getCityName() + bean.getAdName() + bean.getSnippet());
						favoriteAddress.setLatitude(bean.getLatitude());
						favoriteAddress.setLongitude(bean.getLongitude());
						favoriteAddress.setType(type);
						list.add(favoriteAddress);
						postToService(bean,list);
					}
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}

	private void postToService(PoiBean bean, final ArrayList<FavoriteAddress> list) {
		try {
			JSONObject json = new JSONObject();
			json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
			json.put("addressTitle", bean.getTitle());
			// The address text is built the same way as the local FavoriteAddress, from city,
			// district and snippet.
			json.put("addressSnippet", bean.getCityName() + bean.getAdName() + bean.getSnippet());
			json.put("addressType", type);
			json.put("addressLatitude", bean.getLatitude());
			json.put("addressLongitude", bean.getLongitude());

			NetWorkUtils.postToService(context, "https://www.carservice.example/client/ac-a-addr", json.toString(), null, null,
					new RequestCallBackListener() {
						// The reply may come after onDestroy has cleared context, so it works with the
						// activity itself and the address is still saved.
						@Override
						public void onSuccess(String result) {
							Tools.Log("NetWorkUtils", "result=" + result.toString());
							if (dialogCommit != null && dialogCommit.isShowing()) { dialogCommit.dismiss(); }
							try {
								// resultCode "00" saves the whole list and closes the screen. Any
								// other code shows the server's errorMsg and keeps the screen
								// open, so the user can try again.
								SimpleArrayMap<String, Object> simple = JsonParser.getSetAddressMessage(result.trim());
								String resultCode = (String) simple.get("resultCode");
								String errorMsg = (String) simple.get("errorMsg");
								if ("00".equals(resultCode)) {
									Tools.saveAddress(SetAddressActivity.this, list);
									ScreenSwitch.finishNormal(SetAddressActivity.this);
								} else {
									Tools.ShowToast(SetAddressActivity.this, errorMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Tools.ShowToastTemporary(SetAddressActivity.this, "服务器数据错误");
							}
						}

						@Override
						public void onFailure(Exception e, String s) {
							Tools.Log("NetWorkUtils", "e=" + e.toString() + ",s=" + s);
							if (dialogCommit != null && dialogCommit.isShowing()) { dialogCommit.dismiss(); }
							Tools.ShowToastTemporary(SetAddressActivity.this, "网络异常");
						}

						@Override
						public void onLoading(int total, int current, long fileCount) {
						}

						@Override
						public void onCancelled(Exception e) {
						}

						@Override
						public void onStart(long currentId) {
							// The progress dialog shows when the request starts and is dismissed
							// on success or failure.
							if (dialogCommit != null && !dialogCommit.isShowing()) {dialogCommit.show();}
						}
					});
		} catch (Exception e) {
			// Catches errors from building the JSON or from starting the request.
			e.printStackTrace();
			Tools.ShowToastTemporary(context, "错误=" + e.toString());
		}
	}

	private void showView() {
		// Only the twin list slides in; the animDrownIn listener swaps in list_type after the
		// animation ends.
		animDrownIn.setDuration(500);
		list_type_animotion.setVisibility(View.VISIBLE);
		list_type_animotion.startAnimation(animDrownIn);
	}

	private void dismissView() {
		animDrownOut.setDuration(500);
		// list_type is hidden at once, so checks made during the slide-out already treat the type
		// list as closed.
		list_type.setVisibility(View.GONE);
		list_type_animotion.setVisibility(View.VISIBLE);
		list_type_animotion.startAnimation(animDrownOut);
	}

	private void search() {
		// An empty keyword shows a toast and no search starts.
		String word = editor.getText().toString();
		if (!TextUtils.isEmpty(word)) {
			poiSearch(word);
		} else {
			Tools.ShowToastTemporary(context, "输入框不能为空！");
		}
	}

	private void initAnimation() {
		animDrownOut = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownIn = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		animTopIn = AnimationUtils.loadAnimation(context, R.anim.push_top_in);

		// The top bar stays invisible while it slides in and becomes visible after the animation
		// ends. The posted runnable with delay 0 runs after the current callback has returned.
		animTopIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				linear.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						linear.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
		});

		// list_type.getVisibility() serves as the "type list is open" flag everywhere. It stays
		// GONE during the slide-in and for 200 ms after, so taps in that time act as if the list
		// were closed.
		animDrownIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				list_type.setVisibility(View.GONE);
				list_type_animotion.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						list_type.setVisibility(View.VISIBLE);
						list_type_animotion.setVisibility(View.GONE);
					}
				}, 200);
			}
		});
		// Both lists end up GONE once the slide-out finishes.
		animDrownOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				list_type.setVisibility(View.GONE);
				list_type_animotion.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						list_type.setVisibility(View.GONE);
						list_type_animotion.setVisibility(View.GONE);
					}
				}, 0);
			}
		});
	}

	private OnMapLoadedListener onMapLoadedListener = new OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			// The top bar slides in 200 ms after the map tiles have loaded.
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTopView();
				}
			}, 200);
		}
	};

	private void showTopView() {
		animTopIn.setDuration(500);
		linear.setVisibility(View.INVISIBLE);
		linear.startAnimation(animTopIn);
	}

	private OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (aMap != null) {
				// Finds the tapped marker by its position in markerlst and centers on the matching
				// result. Returning true marks the click as handled in every case.
				for (int i = 0; i < markerlst.size(); i++) {
					if (marker.equals(markerlst.get(i))) {
						moveToCenter(i);
						return true;
					}
				}
			}
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		// Back closes an open type list first; only a second press finishes the screen. Returning
		// true keeps the back key from reaching the superclass.
		case KeyEvent.KEYCODE_BACK:
			if(list_type.getVisibility() ==View.VISIBLE){
				dismissView();
			}else{
				ScreenSwitch.finishNormal(context);
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has to receive the activity's lifecycle calls, so onResume, onPause and
		// onDestroy each forward to it.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Closed with the screen, so a reply that comes later finds it no longer showing.
		if (dialogCommit != null && dialogCommit.isShowing()) { dialogCommit.dismiss(); }
		// Setting context to null is what the delayed runnables and the search callback check
		// before they touch the screen.
		if (context != null) {
			finish();
			context = null;
		}
	}
}
