/*
 * Shows the user's position and the bound car's position as markers on an AMap view, and fetches
 * the car's position from the server. requestCarLocationInfo posts a request at most once a
 * minute. RequestCarLocationInfoTask parses and stores the reply off the UI thread, then calls
 * showLocation to redraw. showLocation takes the user position from the app-wide location, the
 * database or a fixed default, and the car position from the app-wide value only. It replaces
 * everything on the map with the new markers and moves the camera through moveMapByMode. The car
 * position is shared with the rest of the app through BaseApplication.carLocationInfo.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.base.BaseApplication;
import com.base.Constants;
import com.bean.CarLocationInfo;
import com.bean.MapLocation;
import com.db.IlinDbHelper;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.utils.enums.ShowLoactionMode;
import com.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NavigateFragmentModel {

	private static final String TAG = "NavigateFragmentModel";

	private Activity mActivtiy;
	private LayoutInflater mLayouInflater;
	private AMap mAMap;
	private MapView mMapView;
	private MarkerOptions mGPSMarkerOption,mCarMarkerOption;
	/**
	 * Markers currently on the map; replaced by the list AMap returns each time showLocation
	 * redraws.
	 */
	private ArrayList<Marker> markerlst  = new ArrayList<>();
	
	private IlinDbHelper mIlinDbHelper;

	public NavigateFragmentModel(Activity activity, MapView mapView) {
		this.mActivtiy = activity;
		this.mMapView = mapView;
		init();
	}

	/**
	 * Called from the constructor so that the AMap instance, the database helper and the inflater
	 * exist before showLocation or getMapLocation use them.
	 */
	private void init() {
		mAMap = mMapView.getMap();
		mIlinDbHelper = IlinDbHelper.getInstance(mActivtiy.getApplication());
		mLayouInflater = LayoutInflater.from(mActivtiy);
	}
	
	public void requestCarLocationInfo(){
		// The timestamp is written only by save() after a non-zero car position arrives, so failed
		// or empty replies do not delay the next request. Example: lasttime 1,000,000 ms and
		// currenttime 1,030,000 ms give 30,000 < 60,000, so nothing is sent.
		long lasttime = UtilSharedPreference.getLongValue(mActivtiy, "request_car_location_time");
		long currenttime = System.currentTimeMillis();
		if(currenttime - lasttime < 60 * 1000) {//一分钟内不重复请求
			LogUtils.v(TAG, "requestCarLocationInfo currenttime - lasttime = " + (currenttime - lasttime) + " > 60 * 1000");
		}else {
			// A request goes out only when a user is logged in and isBinding() returns "1";
			// otherwise the call does nothing.
			if(BaseApplication.user != null && "1".equals(BaseApplication.user.isBinding())){
				JSONObject jsonObject = new JSONObject();
				try {
					String currentUserAccountId = BaseApplication.getInstance().getCurrentUserAccountId();
					jsonObject.put("accountId", currentUserAccountId);
					// requestId is the current time in milliseconds as text, so each request
					// carries a fresh value.
					jsonObject.put("requestId", System.currentTimeMillis() + "");
					NetWorkUtils.postToService(mActivtiy, "https://service.example/client/p-dp", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
						@Override
						public void onStart(long total) {
						}

						@Override
						public void onLoading(int count, int current, long percent) {
						}

						@Override
						public void onSuccess(String t) {
							LogUtils.v(TAG, "requestCarLocationInfo() onSuccess() result = " + t);
							// Parsing and the database write run on the AsyncTask's background
							// thread; the marker redraw follows on the UI thread in onPostExecute.
							new RequestCarLocationInfoTask().execute(t);
						}

						@Override
						public void onCancelled(Exception exception) {
						}

						@Override
						public void onFailure(Exception exception, String message) {
							// Failures are only logged: the map is left as it was and the throttle
							// timestamp is not updated, so the next call may retry at once.
							LogUtils.v(TAG, "requestCarLocationInfo() onFailure() e = " + exception);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}

	public void showLocation(final ShowLoactionMode showLoactionMode) {
		// Filled inside the avatar callback, which is why it and the other locals used there are
		// final; the user marker always goes first, then the car marker if a car position exists.
		final ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
		// The inflated layout is never attached to a window; BitmapDescriptorFactory.fromView
		// renders it to a bitmap, so the avatar must be set on it before that call.
		final  View view =  mLayouInflater.inflate(R.layout.markericom, null);
		final CircleImageView head = (CircleImageView) view.findViewById(R.id.head);
		final ImageView head_bg = (ImageView) view.findViewById(R.id.head_bg);
		final LatLng mMapLatLng = getMapLocation();
		final LatLng mCarLatLng = getCarLocation();
		// The three branches build the same markers and differ only in the avatar: a remote image
		// loaded asynchronously, the default head on load error, or the default head at once when
		// there is no user or the URL is empty or the text "null".
		if(BaseApplication.user != null && !"null".equals(BaseApplication.user.getImageUrl()) && !TextUtils.isEmpty(BaseApplication.user.getImageUrl())){
			Tools.getImageForGPS(mActivtiy, head_bg, head,BaseApplication.user.getImageUrl(),mActivtiy.getResources().getDrawable(R.mipmap.head_def),
					new Tools.PicassoLoadCallBack() {
				
				@Override
				public void onSuccess() {
					// Runs only after the avatar has loaded, so in this branch the markers appear
					// some time after showLocation returns.
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
					mGPSMarkerOption = new MarkerOptions().icon(bitmap)
							.anchor(0.5f, 0.5f).setFlat(true).draggable(true)
							.perspective(true).setInfoWindowOffset(0, 0)
							.position(mMapLatLng);
					markerOptionlst.add(mGPSMarkerOption);
					if(mCarLatLng != null) {
						mCarMarkerOption = getCarMarker(mCarLatLng);
						markerOptionlst.add(mCarMarkerOption);
					}
					// clear() removes every overlay, including the previous markers, before the
					// new ones are added; the false argument keeps addMarkers from moving the
					// camera, leaving that to moveMapByMode.
					mAMap.clear();
					markerlst = mAMap.addMarkers(markerOptionlst,false);
					moveMapByMode(showLoactionMode,mCarLatLng,mMapLatLng);
					
				}
				
				@Override
				public void onError() {
					// Falls back to the default head so the user marker is still drawn when the
					// remote image fails.
					head.setImageResource(R.mipmap.head_def);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
					mGPSMarkerOption = new MarkerOptions().icon(bitmap)
							.anchor(0.5f, 0.5f).setFlat(true).draggable(true)
							.perspective(true).setInfoWindowOffset(0, 0)
							.position(mMapLatLng);
					markerOptionlst.add(mGPSMarkerOption);
					if(mCarLatLng != null) {
						mCarMarkerOption = getCarMarker(mCarLatLng);
						markerOptionlst.add(mCarMarkerOption);
					}
					mAMap.clear();
					markerlst = mAMap.addMarkers(markerOptionlst,false);
					moveMapByMode(showLoactionMode,mCarLatLng,mMapLatLng);
				}
			});
		}else{
			head.setImageResource(R.mipmap.head_def);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
			mGPSMarkerOption = new MarkerOptions().icon(bitmap)
					.anchor(0.5f, 0.5f).setFlat(true).draggable(true)
					.perspective(true).setInfoWindowOffset(0, 0)
					.position(mMapLatLng);
			markerOptionlst.add(mGPSMarkerOption);
			if(mCarLatLng != null) {
				mCarMarkerOption = getCarMarker(mCarLatLng);
				markerOptionlst.add(mCarMarkerOption);
			}
			mAMap.clear();
			markerlst = mAMap.addMarkers(markerOptionlst,false);
			moveMapByMode(showLoactionMode,mCarLatLng,mMapLatLng);
		}
			
	}
	
	/**
	 * Every mode keeps the current zoom except the bounds fit, which chooses its own zoom to show
	 * both points.
	 */
	private void moveMapByMode(ShowLoactionMode showLoactionMode,LatLng mCarLatLng,LatLng mMapLatLng){
		if(showLoactionMode == ShowLoactionMode.BOUNDS_MODE){
			float nowzoom = mAMap.getCameraPosition().zoom;
			// Centring on the user first means the camera still shows the user when there is no
			// car or the bounds move throws.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapLatLng, nowzoom));
			if(mCarLatLng != null){
				LatLngBounds.Builder builder = LatLngBounds.builder()
				.include(mMapLatLng)
				.include(mCarLatLng);
				LatLngBounds latLngBounds = builder.build();
				try {
					// Fits the box holding both points with 50 pixels of padding; an exception
					// here leaves the camera on the user position set above.
					mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds( latLngBounds,50));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(showLoactionMode == ShowLoactionMode.CAR_CENTER_MODE){
			// Centres on the car, or on the user when no car position is known.
			float nowzoom = mAMap.getCameraPosition().zoom;
			if(mCarLatLng != null){
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCarLatLng, nowzoom));
			}else{
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapLatLng, nowzoom));
			}
		}else if(showLoactionMode == ShowLoactionMode.MAP_CENTER_MODE){
			float nowzoom = mAMap.getCameraPosition().zoom;
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapLatLng, nowzoom));
		}
	}
	
	/**
	 * Centres on the user position at the given zoom level, keeping the current target logic of
	 * getMapLocation.
	 */
	public void setMapZoom(float zoom){
		LatLng mapLocation = getMapLocation();
		if(mapLocation == null){
			mapLocation = new LatLng(114.00, 22.30);
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, zoom));
	}
	
	public LatLng getMapLocation() {
		LatLng latLng = null;
		// A coordinate of exactly 0 on either axis counts as no fix, and the lookup falls through
		// to the most recent MapLocation row in the database.
		if(BaseApplication.myAMapLocation != null && BaseApplication.myAMapLocation.getLongitude() != 0 && BaseApplication.myAMapLocation.getLatitude() != 0){
			latLng = new LatLng(BaseApplication.myAMapLocation.getLatitude(),BaseApplication.myAMapLocation.getLongitude());
			LogUtils.v(TAG, "getMapLocation from BaseApplication latLng = " + latLng);
		}else{
			MapLocation temp = mIlinDbHelper.findLatest(MapLocation.class);
			if (temp != null) {
				latLng = new LatLng(temp.getLatitude(), temp.getLongitude());
			}
			LogUtils.v(TAG, "getMapLocation from db latLng = " + latLng);
		}
		// Neither source gave a position, so a fixed coordinate is used; callers can rely on a
		// non-null result.
		if(latLng == null){
			latLng = new LatLng(22.52, 113.94);
			LogUtils.v(TAG, "getMapLocation latLng = null use default latlng = " + latLng);
		}
		return latLng;
	}
	
	public LatLng getCarLocation(){
		LatLng latLng = null;
		// Unlike getMapLocation there is no database or default fallback: a missing or
		// zero-coordinate car position yields null, and callers then draw only the user marker.
		if(BaseApplication.carLocationInfo != null && BaseApplication.carLocationInfo.getLongitude() != 0 && BaseApplication.carLocationInfo.getLatitude() != 0){
			latLng = new LatLng(BaseApplication.carLocationInfo.getLatitude(), BaseApplication.carLocationInfo.getLongitude());
			LogUtils.v(TAG, "getCarLocation from BaseApplication = " + latLng);
		}else{
			LogUtils.v(TAG, "BaseApplication.carLocationInfo == null ");
		}
		return latLng;
	}
	

	/**
	 * 获取车的标注
	 */
	private MarkerOptions getCarMarker(LatLng carLatLng) {
		// Two icons make an animated marker; AMap cycles between them at the rate set by period.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_car_nor));
		giflist.add(BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_car_pre));
		return new MarkerOptions().anchor(0.5f, 0.5f)
				.icons(giflist).period(50).draggable(true).perspective(true)
				.setInfoWindowOffset(1, 0)
				.position(carLatLng);
	}
	
	/**
	 * Parses the raw reply in the background, stores a usable car position, then reacts on the UI
	 * thread.
	 */
	private class RequestCarLocationInfoTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<CarLocationInfo>> {
		
		@Override
		protected HttpJsonObjectParseResult<CarLocationInfo> doInBackground(String... params) {
			HttpJsonObjectParseResult<CarLocationInfo> result = null;
			try {
				// Surrounding whitespace is trimmed before parsing; any exception from parsing or
				// saving is caught below and the task returns whatever result was set so far.
				String json = params[0].trim();
				result = JsonParser.getCarLocation(json);
				if (result != null) {
					String resultCode = result.getResultCode();
					if ("00".equals(resultCode)) {
						CarLocationInfo data = result.getData();
						double latitude = data.getLatitude();
						double longitude = data.getLongitude();
						// A zero latitude or longitude is treated as no position and is not
						// stored.
						if (0 != latitude && 0 != longitude) {
							save(data);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Updates the app-wide value, the database and the throttle timestamp together, so
		 * requestCarLocationInfo waits a minute only after a real position has been stored.
		 */
		public void save(CarLocationInfo data) {
			BaseApplication.carLocationInfo = data;
			mIlinDbHelper.saveCarLocationInfo(data);
			UtilSharedPreference.saveLong(mActivtiy, "request_car_location_time", System.currentTimeMillis());
		}

		@Override
		protected void onPostExecute(HttpJsonObjectParseResult<CarLocationInfo> result) {
			// A null result means parsing failed, and nothing is shown to the user.
			if (result != null) {
				response(result);
			}
		}


		/**
		 * Result code "00" with a non-zero position redraws the map centred on the car, and with a
		 * zero position shows a toast; Constants.NoBindCar sends a logged-in user to the binding
		 * screen.
		 */
		public void response(HttpJsonObjectParseResult<CarLocationInfo> result) {
			String resultCode = result.getResultCode();
			String errorMsg = result.getErrorMsg();
			if ("00".equals(resultCode)) {
				CarLocationInfo data = result.getData();
				double latitude = data.getLatitude();
				double longitude = data.getLongitude();
				if (0 != latitude && 0 != longitude) {
					showLocation(ShowLoactionMode.CAR_CENTER_MODE);
				}else{
					ToastUtils.showShort(mActivtiy, "暂无车机位置");
				}
			} else if(Constants.NoBindCar.equals(resultCode)){
				//未绑定车机，标记用户未绑定并跳转绑定页面
				if(BaseApplication.user != null){
					UtilSharedPreference.setUserNoBind(mActivtiy);
					ScreenSwitch.startActivity(mActivtiy, BindingCourseActivity.class, null);
				}
			}else {
				// Any other code shows the server's error message as a toast.
				ToastUtils.showShort(mActivtiy, errorMsg);
			}
		}

		
	}

}
