/*
 * Hosts the map screen: an AMap MapView whose location layer is fed by a fragment-owned
 * AMapLocationClient, with a NavigateFragmentModel that draws car and user positions on that view.
 * onCreateView builds the views, configures the map and asks the model for the car's location.
 * onResume and onPause register and remove the orientation sensor listener and the login broadcast
 * receiver as a pair. Location fixes, login broadcasts and push messages all end in
 * model.showLocation calls. The isSee flag, true only between onResume and pause or stop, gates
 * which location fixes may move the map. Taps check login and binding state before opening other
 * screens.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.base.BaseApplication;
import com.base.BaseFragment;
import com.bean.MapLocation;
import com.db.IlinDbHelper;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.R;
import com.zenmelia.RecordVoiceActivity;
import com.zenmelia.SearchActivity;
import com.model.FrequentAddressModel;
import com.model.NavigateFragmentModel;
import com.utils.GDMapTools;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.enums.ShowLoactionMode;
import com.utils.interfaces.IfragCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NavigateFragment extends BaseFragment implements View.OnClickListener,IfragCallBack {
    private static final String TAG = "NavigateFragment";
    /**
     * A new receiver is created on each onResume and unregistered on each onPause, so this holds
     * at most the one currently registered.
     */
    private LoginOKBroadcastReceiver loginReceiver;
    public AMap aMap;
    private MapView mapView;
    private View mView;
    private Activity context;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Last accepted heading in degrees, kept in the range -180 to 180 by the sensor listener.
     */
    private float mAngle;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private TextView tv;
    private LinearLayout linear;
    private GridView mAddressGridView;
    private IlinDbHelper mIlinDbHelper;
    private NavigateFragmentModel mNavigateFragmentModel;
    private FrequentAddressModel<GridView> mFrequentAddressModel;
    private LinearLayout rela;
    private ImageView image_center;
    private ImageView image_voice;
    /**
     * Read only by the location callback, so fixes that arrive while the fragment is paused or
     * stopped update shared state but never move the map.
     */
    private boolean isSee = false;// 该fragment是否显示
    private long lastTime = 0;// 陀螺仪最后角度变化的时间
    /**
     * Minimum gap in milliseconds between accepted heading updates; readings inside this window
     * are ignored.
     */
    private final int TIME_SENSOR = 100;// 陀螺仪时间间隔
    private MarkerOptions carMarkerOption;
    /**
     * Reset in onCreateView, so the first fix after a view is rebuilt zooms in and fits bounds
     * again.
     */
    private boolean isMapLocationSuccess = false;
    /**
     * Never reset here, so only the first "001" push over the fragment's whole life takes the
     * bounds branch.
     */
    private boolean isCarLocationSuccess = false;
    private long receptTime = 0L;

    /**
     * Starts at zero, so the first successful fix always passes the ten-second throttle in the
     * location callback.
     */
    private long refreshLocationTime = 0L;// 地图移动到当前位置的时间


    /**
     * Attaches the given bundle as the fragment arguments; a null bundle is passed through as is.
     */
    public static NavigateFragment newInstance(Bundle arg){
    	
    	NavigateFragment f = new NavigateFragment();
    	f.setArguments(arg);
    
		return f;	
    	
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Checked by the map click handler; when false, a bound user's map taps do not toggle the
     * frequent address grid.
     */
    public boolean isclickMap = true;// 是否响应点击地图事件


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are reset before init so the location callback treats this view's first fix
        // as an initial one.
        isMapLocationSuccess = false;
        refreshLocationTime = 0L;
        // Cached activity used by every later call that needs a Context, including the callbacks,
        // sensor lookup and receiver registration.
        context = getActivity();
        mView = inflater.inflate(R.layout.fragment_navigate, container, false);
        // Runs findViewById, initMap and setListener in that order, because initMap and
        // setListener use the views that findViewById stores.
        init(savedInstanceState);
        // Assigned after init, so it must not be used synchronously during initMap; the location
        // callback that saves fixes runs later.
        mIlinDbHelper = IlinDbHelper.getInstance(this.context.getApplication());
        return mView;
    }


    private void init(Bundle savedInstanceState) {
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViewById();
        initMap(savedInstanceState);
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the model call so location fixes from now on may refresh the map.
        isSee = true;
        mapView.onResume();
        // The orientation listener is removed in onPause and in stopLocation.
        registerSensorListener();
        registeLoginReceiver();
        // Every resume recentres on the car, whatever the map showed before the pause.
        mNavigateFragmentModel.showLocation(ShowLoactionMode.CAR_CENTER_MODE);
        // The model exists only while the frequent address grid is open; it is set to null when
        // the grid hides.
        if (mFrequentAddressModel != null) {
            mFrequentAddressModel.onResume();
        }
    }

    /**
     * 查找控件
     */
    private void findViewById() {
        mapView = (MapView) mView.findViewById(R.id.map);
        rela = (LinearLayout) mView.findViewById(R.id.rela);

        image_center = (ImageView) mView.findViewById(R.id.image_center);
        image_voice = (ImageView) mView.findViewById(R.id.image_voice);

        tv = (TextView) mView.findViewById(R.id.tv_video);
        linear = (LinearLayout) mView.findViewById(R.id.linear);
        mAddressGridView = (GridView) mView.findViewById(R.id.listview);

    }

    /**
     * 设置监听接口
     */
    private void setListener() {
        tv.setOnClickListener(this);
        image_voice.setOnClickListener(this);
        image_center.setOnClickListener(this);
    }

    /**
     * 初始化地图相关
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.setOnClickListener(this);
        // The MapView must get onCreate before getMap is called below.
        mapView.onCreate(savedInstanceState);
        mapView.setKeepScreenOn(true);// 是地图亮屏
        // Setup runs once per AMap. onDestroyView nulls aMap, so a rebuilt view configures its new
        // map again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图类型
            // With the location layer enabled on the next lines, the map drives
            // locationSource.activate and deactivate, which start and stop the location client.
            aMap.setLocationSource(locationSource);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否显示定位按钮
            aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位,默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点。
            aMap.setOnMapClickListener(onMapClickListener);
            aMap.setOnMarkerClickListener(onMarkerClickListener);
            aMap.setTrafficEnabled(false);// 关闭实时交通状况
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);// 设置回调函数
        }
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // The deprecated orientation type is used because the listener reads its first value as a
        // heading in degrees.
        mSensor = mSensorManager .getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // onDestroyView drops the model, so each view's model draws on that view's MapView.
        if(mNavigateFragmentModel == null) {
            mNavigateFragmentModel = new NavigateFragmentModel(context, mapView);
        }

        // Issued on every view creation, including views rebuilt from the back stack.
        mNavigateFragmentModel.requestCarLocationInfo();
    }

    /**
     * The view's MapView ends with its view, so a view rebuilt from the back stack starts with a
     * new map and model and none of the earlier MapViews is left undestroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        aMap = null;
        mNavigateFragmentModel = null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        isSee = false;
        // Also removes the orientation listener, in case onPause did not run after the last
        // registration.
        stopLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears visibility even without onPause, so no fix that arrives later moves the map.
        isSee = false;
    }

    /**
     * 添加车辆的marker
     *
     * @return
     */
    private MarkerOptions getCarMarker(LatLng carLatLng) {
        // 添加图标
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // The two icons, switched every 50 ms by period, animate the car marker.
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_nor));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_pre));
        // The options are returned but not added here; the caller adds the car marker, and aMap
        // must already be set because the frame marker below is added at once.
        carMarkerOption = new MarkerOptions().anchor(0.5f, 0.5f)
                .icons(giflist).period(50).draggable(true).perspective(true) // 设置Marker是否开启3D模式
                .setInfoWindowOffset(1, 0).position(carLatLng);
        Bitmap iconbm = Tools.drawableToBitmap(context, context
                .getResources().getDrawable(R.mipmap.kuang_1));
        // Adds a separate hidden marker with a bitmap frame at the car's position and stores it in
        // the public marker field.
        marker = aMap.addMarker(new MarkerOptions().position(carLatLng)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(iconbm))
                .snippet("我的位置").draggable(false));
        marker.setVisible(false);
        return carMarkerOption;
    }
    private void registeLoginReceiver() {
        loginReceiver = new LoginOKBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is received; onReceive checks it again before acting.
        intentFilter.addAction("com.login.ok.baseApplication");
        context.registerReceiver(loginReceiver, intentFilter);
    }

    private void unRegisteLoginReceiver() {
        // context is set in onCreateView, so a pause that follows view creation always unregisters
        // the receiver made in onResume.
        if(context != null) {
            context.unregisterReceiver(loginReceiver);
        }
    }

    /**
     * SENSOR_DELAY_FASTEST delivers as many events as the device allows; the listener itself drops
     * events less than TIME_SENSOR ms apart.
     */
    public void registerSensorListener() {
        // 注册listener，第三个参数是检测的精确度
        mSensorManager.registerListener(sensorEventListener, mSensor,
                SensorManager.SENSOR_DELAY_FASTEST);

    }


    public void unRegisterSensorListener() {
        // 取消注册
        mSensorManager.unregisterListener(sensorEventListener, mSensor);

    }

    @Override
    public void onPause() {
        // Cleared first so a fix delivered during the pause does not move the map.
        isSee = false;
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mapView.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        unRegisteLoginReceiver();
        // onResume registers it again.
        unRegisterSensorListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the support Fragment's private child fragment manager field to
        // null after detaching.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing field or denied access is rethrown as an unchecked exception, so detaching
            // fails instead of going on silently.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inner class, so it reaches the fragment's current model, which is null once the view is
     * destroyed.
     */
    private class LoginOKBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.login.ok.baseApplication".equals(action)){// 登录成功后,地图请求一次车辆信息
                try{
                    // Any exception, such as one from a model that is not yet set, is printed and
                    // ignored so the broadcast does not crash the app.
                    mNavigateFragmentModel.requestCarLocationInfo();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接受到服务器发送的百度推送的消息，但是只处理地图刷新
     * @param message
     */
    @Override
    public void accepteBaiDuMessage(String message) {
        // The message is logged before parsing, even when it holds no refresh code.
        LogUtils.v(TAG, "accepteBaiDuMessage message = " + message);
        super.accepteBaiDuMessage(message);
        try{
            // A null message fails on trim inside the try, so it is printed and dropped like any
            // other parse error.
            String code = JsonParser.getBaiDuPushCode(message.trim());
            // Only code "001" refreshes the map; all other codes end after the base class
            // handling.
            if("001".equals(code)){
                // The first refresh fits the map to bounds; later ones redraw without moving the
                // camera.
                if(isCarLocationSuccess) {
                    mNavigateFragmentModel.showLocation(ShowLoactionMode.NONE_CENTER);
                }else{
                    isCarLocationSuccess = true;
                    mNavigateFragmentModel.showLocation(ShowLoactionMode.BOUNDS_MODE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 高德搜索回调接口
     */
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            String addressName;
            // A zero code is success; 27 and 32 get their own toasts, and any other code is shown
            // with its number.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    // The formatted address plus a suffix meaning "nearby" is shown as a toast,
                    // and the map is not moved.
                    addressName = result.getRegeocodeAddress()
                            .getFormatAddress() + "附近";
                    Tools.ShowToastTemporary(context, addressName);
                } else {
                    Tools.ShowToastTemporary(context, "对不起，没有搜索到相关数据！");
                }
            } else if (rCode == 27) {
                Tools.ShowToastTemporary(context, "搜索失败,请检查网络连接！");
            } else if (rCode == 32) {
                Tools.ShowToastTemporary(context, "key验证无效！");
            } else {
                Tools.ShowToastTemporary(context, "未知错误，请稍后重试!错误码为"
                        + rCode);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // Success needs a zero code and at least one address; only the first address in the
            // list is used.
            if (rCode == 0) {
                if (result != null && result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = result.getGeocodeAddressList()
                            .get(0);
                    // Moves the camera to that address at zoom level 10 before the toast shows its
                    // coordinates and description.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            GDMapTools
                                    .convertToLatLng(address.getLatLonPoint()),
                            10));
                    LatLng latLng = new LatLng(address.getLatLonPoint()
                            .getLatitude(), address.getLatLonPoint()
                            .getLongitude());
                    String addressName = "经纬度值:" + address.getLatLonPoint()
                            + "\n位置描述:" + address.getFormatAddress();
                    Tools.ShowToastTemporary(context, addressName);
                } else {
                    Tools.ShowToastTemporary(context, "对不起，没有搜索到相关数据！");
                }
            } else if (rCode == 27) {
                Tools.ShowToastTemporary(context, "搜索失败,请检查网络连接！");
            } else if (rCode == 32) {
                Tools.ShowToastTemporary(context, "key验证无效！");
            } else {
                Tools.ShowToastTemporary(context, "未知错误，请稍后重试!错误码为"
                        + rCode);
            }
        }
    };

    /**
     * 地址转经纬度
     */
    private void getLatlon(String name) {
        // CityCode is filled only by a successful location fix and cleared on a failed one, so
        // geocoding waits for a good fix.
        if (TextUtils.isEmpty(BaseApplication.CityCode)) {
            Tools.ShowToastTemporary(context, "定位失败");
        } else {
            GeocodeQuery query = new GeocodeQuery(name,
                    BaseApplication.CityCode);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
            // The result comes back through geocodeSearchListener.onGeocodeSearched.
            geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
        }
    }

    /**
     * 经纬度转地址
     */
    private void getAddress(LatLonPoint latLonPoint) {
        // Searches within 200 metres of the point in AMap coordinates; the result arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Maps the display rotation to degrees: 0, 90 and 180 as named, and ROTATION_270 as -90, which
     * is the same angle modulo 360; any other value gives 0.
     */
    public static int getScreenRotationOnPhone(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
        }

        return 0;

    }
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 根据方向传感器数据更新角度
            if (System.currentTimeMillis() - lastTime >= TIME_SENSOR) {
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ORIENTATION:
                        // The first orientation value is the azimuth in degrees, from 0 to 360.
                        float x = event.values[0];
                        // Adds the screen rotation and wraps with Java's signed remainder: an
                        // azimuth of 300 with rotation 90 gives 390 % 360 = 30, while 10 with
                        // rotation -90 gives -80.
                        x = (x + getScreenRotationOnPhone(context))
                                % 360.0f;
                        // Moves the angle into the range -180 to 180: an azimuth of 200 with
                        // rotation 0 becomes -160.
                        if (x > 180.0f) {
                            x -= 360.0f;
                        } else if (x < -180.0f) {
                            x += 360.0f;
                        }
                        // Changes under 5 degrees are dropped without resetting lastTime, so small
                        // jitter keeps the stored angle steady.
                        if (Math.abs(mAngle - x) < 5) {
                            // 如果变化不大,则不更新
                            return;
                        }
                        mAngle = x;
                        lastTime = System.currentTimeMillis(); // 记录时间
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Consumes every marker tap by returning true, after a toast with the marker's longitude and
     * latitude.
     */
    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            LatLng latLng = marker.getPosition();
            Tools.ShowToastTemporary(context, "你点击了marker,"
                    + "经度=" + latLng.longitude + "," + "维度="
                    + latLng.latitude);
            return true;
        }
    };

    private AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Login is checked first and binding second, and only a logged-in, bound user can
            // toggle the frequent address grid.
            LogUtils.v(TAG, "onMapClickListener() onMapClick() latLng.longitude = " + latLng.longitude + ", latLng.latitude = " + latLng.latitude);
            if(BaseApplication.user != null){
                // Both a null binding value and the text "null" count as not bound.
                if(null == BaseApplication.user.isBinding() || "null".equals(BaseApplication.user.isBinding())) {
                    ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                    ToastUtils.showShort(context, "点我绑定车载后视镜");
                }else{
                    if (isclickMap) {
                        showOrDismissFrquentAddressDialog();
                    }
                }
            }else{
                ScreenSwitch.startActivity(context, LoginActivity.class, null);
                ToastUtils.showShort(context, "请先登录账号");
            }
        }
    };

    /**
     * 当前位置(高德地图)
     */
    private AMapLocation myAMapLocation;
    /**
     * 地图定位源
     */
    private LocationSource locationSource = new LocationSource() {

        @Override
        public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
            // Stored each time the map activates the source; the location callback ignores fixes
            // while it is null.
            mListener = onLocationChangedListener;
            // A client is built only when none exists, and stopLocation clears it, so the next
            // activation after a stop starts a new client.
            if (mlocationClient == null) {
                // 初始化定位，高精度模式
                mlocationClient = new AMapLocationClient(context);
                mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位监听
                mlocationClient.setLocationListener(aMapLocationListener);
                // 设置定位参数
                mLocationOption.setInterval(10000);
                mLocationOption.setGpsFirst(true);
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            }
        }

        @Override
        public void deactivate() {
            // Stopping here also unregisters the orientation listener, which onResume registers
            // again.
            stopLocation();
        }

    };
    /**
     * 高德地图,定位回调接口 AMapLocation
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes arriving after deactivate, when mListener is null, are ignored entirely.
            if (mListener != null && aMapLocation != null) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == 0) {
                    // A good fix updates the app-wide location fields that getLatlon and other
                    // screens read.
                    BaseApplication.CityCode = aMapLocation.getCityCode();
                    BaseApplication.CityName = aMapLocation.getCity();
                    BaseApplication.Latitude = aMapLocation.getLatitude();
                    BaseApplication.Longitude = aMapLocation.getLongitude();
                    myAMapLocation = aMapLocation;
                    BaseApplication.myAMapLocation = aMapLocation;

                    // 保存定位信息
                    MapLocation mapLocation = new MapLocation(aMapLocation.getCity(), aMapLocation.getCityCode(), aMapLocation.getAddress(), aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Every good fix is saved to the database, whether or not the fragment is
                    // showing.
                    mIlinDbHelper.saveMapLocation(mapLocation);
                    long now = System.currentTimeMillis();
                    // The map is refreshed at most once per 10 seconds and only while visible; for
                    // fixes 3 s apart after a refresh at t=0, the next refresh is the fix at t=12
                    // s.
                    if(now - refreshLocationTime > 10000){
                        if(isSee){// 该fragment显示
                            refreshLocationTime = now;
                            LogUtils.v(TAG, "aMapLocationListener.onLocationChanged() mapLocation = " + mapLocation.toString());
                            // The first refresh of each view sets zoom 20 and fits bounds; later
                            // ones redraw without moving the camera.
                            if (isMapLocationSuccess) {
                                mNavigateFragmentModel.showLocation(ShowLoactionMode.NONE_CENTER);
                            } else {
                                isMapLocationSuccess = true;
                                mNavigateFragmentModel.setMapZoom(20.0f);
                                mNavigateFragmentModel.showLocation(ShowLoactionMode.BOUNDS_MODE);
                            }
                        }
                    }

                } else {
                    // 定位失败
                    BaseApplication.CityCode = "";
                    BaseApplication.CityName = "深圳";
                    LogUtils.v(TAG, "Location ERR:" + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Cleared first so any fix still delivered is ignored by the location callback.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed, not just stopped, so nothing can restart it; activate must
            // create a new one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        unRegisterSensorListener();
    }

    public Marker marker;

    /**
     * 显示或者关闭常去地址框
     */
    private void showOrDismissFrquentAddressDialog() {
        if (mAddressGridView != null) {
            // The visible state of the grid decides the action, so each call toggles it.
            if (mAddressGridView.isShown()) {
                mAddressGridView.setVisibility(View.GONE);
                // Dropping the model stops onResume from resuming a hidden grid.
                mFrequentAddressModel = null;
            } else {
                mAddressGridView.setVisibility(View.VISIBLE);
                // A new model is built on each opening and is both initialised and resumed right
                // away.
                mFrequentAddressModel = new FrequentAddressModel<GridView>(
                        getActivity(), this, mAddressGridView);
                mFrequentAddressModel.init();
                mFrequentAddressModel.onResume();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                
            	// Search needs a logged-in user, a binding, and car location info already loaded;
            	// each failing check opens the matching screen or shows a toast.
            	if (BaseApplication.user != null) {
			    	if (null == BaseApplication.user.isBinding() || "null".equals(BaseApplication.user.isBinding())) {
						ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
						ToastUtils.showShort(context, "点我绑定车载后视镜");
					}else {
						if (BaseApplication.carLocationInfo != null) {
							ScreenSwitch.startActivity(context, SearchActivity.class, null);
						}else {
							ToastUtils.showShort(context, "获取车子位置失败,请重试");
						}
					}
			    }else {
					ScreenSwitch.startActivity(context, LoginActivity.class, null);
					ToastUtils.showShort(context, "请先登录账号");
				}
                break;
            case R.id.image_voice:
            	
            	if (BaseApplication.user != null) {
			    	// Voice recording accepts only the binding value "1"; any other value,
			    	// including null, opens the binding screen.
			    	if (null != BaseApplication.user.isBinding() && "1".equals(BaseApplication.user.isBinding())) {
						ScreenSwitch.startActivity(context, RecordVoiceActivity.class, null);
					}else {
						ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
						ToastUtils.showShort(context, "点我绑定车载后视镜");
					}
			    }else {
					ScreenSwitch.startActivity(context, LoginActivity.class, null);
					ToastUtils.showShort(context, "请先登录账号");
				}
                break;

            case R.id.image_center:// 回到车辆位置定位
                // Recentres on the last known car position first, then requests fresh car
                // information.
                mNavigateFragmentModel.showLocation(ShowLoactionMode.CAR_CENTER_MODE);
                mNavigateFragmentModel.requestCarLocationInfo();
                break;
            default:
                break;
        }
    }


    /**
     * Required by the callback interface; this fragment takes no action for any id.
     */
    @Override
    public void process(int id) {
    }


}
