/*
 * Shows an AMap map that centres on the device's position, draws a marker rendered from a layout
 * holding the user's picture, and draws an animated car marker from the shared
 * BaseApplication.car. Positions arrive through the LocationSource, whose activate starts an
 * AMapLocationClient. Each good location updates BaseApplication fields and saves "lat,lng" to
 * preferences, and while the fragment is visible it redraws markers through showLocation at most
 * once per ten seconds. Car coordinates come from a network request in initCarLoaction, from
 * pushed messages in accepteBaiDuMessage and after the login broadcast; all three write the same
 * PoiBean and redraw only when isLocationSuccess and isSee are both true. mhandler message codes
 * switch between a state where map clicks open the address screen and one where they don't, and an
 * orientation sensor listener computes a heading.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.base.Car;
import com.base.Constants;
import com.bean.PoiBean;
import com.zenmelia.AddAddressActivity;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.MainActivity;
import com.zenmelia.R;
import com.zenmelia.RecordVoiceActivity;
import com.zenmelia.SearchActivity;
import com.utils.GDMapTools;
import com.utils.JsonParser;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment lifecycle drives everything here. onCreateView builds the views and the map and
 * registers the login receiver, onResume marks the screen visible and requests the car position,
 * onPause and onStop clear isSee, and onDestroy tears down the map, the location client and the
 * receiver. Every view field set by initView or initMap is null until onCreateView has run.
 */
public class NavigateFragmentT extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; the lookups in initView and initMap go through it.
     * showLocation and getMyMarker declare a local view that hides this field.
     */
    private View view;
    private MapView mapView;
    /**
     * Assigned only in initMap while it is null, and set back to null in onDestroy.
     */
    public AMap aMap;
    private LayoutInflater inflater;
    private ImageView image_center;
    private ImageView image_voice;
    /**
     * True from onResume until onPause or onStop; every redraw triggered by a location or a car
     * update checks it.
     */
    private boolean isSee = false;
    private TextView tv;
    private CircleImageView head;
    private ImageView head_bg;
    private RelativeLayout rl_mylocation;
    public boolean chooseAccess;
    public boolean isSearsh;
    public boolean isShowSearch;
    /**
     * Created lazily in activate and destroyed and nulled in stopLocation, so a later activate
     * builds a fresh client.
     */
    private AMapLocationClient mlocationClient;
    //定位需要的声明
    private AMapLocationClientOption mLocationOption;
    /**
     * Callback handed over by the map in activate. The location listener ignores results while it
     * is null, so after deactivate no result is processed.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Hidden box marker that getCarMarker adds at the car position; handler case 1 makes it
     * visible.
     */
    public Marker marker;

    private Sensor mSensor;//传感器
    private SensorManager mSensorManager;//传感器管理者
    /**
     * Kept between -180 and 180 by onSensorChanged. It starts at 0, so a first reading within 5
     * degrees of 0 is not applied.
     */
    private float mAngle;//存储传感器获取变化的角度数据
    private ClipboardManager clipboard;
    private InputMethodManager manager;
    private Marker mEndMarker;
    private GeocodeSearch geocoderSearch;
    private Activity context;


    /**
     * Options from the latest getCarMarker call. Handler case 1 rebuilds the car marker only when
     * this is non-null, that is, after a car has been drawn at least once.
     */
    private MarkerOptions carMarkerOption;
    /**
     * Options for the own-position marker, rebuilt on every showLocation.
     */
    private MarkerOptions mGPSMarkerOption;
    /**
     * Markers returned by the last addMarkers call; a size of 1 tells showLocation that no car was
     * drawn.
     */
    private ArrayList<Marker> markerlst;
    private LinearLayout rela;


    /**
     * Last good location. It is null until the first successful result, and until then
     * showLocation only shows a toast.
     */
    private AMapLocation myAMapLocation;

    private LinearLayout linear;
    /**
     * onSensorChanged rotates this marker only when it is non-null.
     */
    private Marker mGPSMarker;
    private Marker carMarker;

    /**
     * Milliseconds, compared with currentTimeMillis, so a heading is applied at most ten times a
     * second.
     */
    private final int TIME_SENSOR = 100;//设置传感器的改变时间
    /**
     * Updated only when a rotation is actually applied, so a skipped small change does not restart
     * the 100 ms window.
     */
    private long lastTime = 0;//记录传感器获取上次改变的时间

    private boolean isMoveCamera = false;
    /**
     * Set by the first good location and reset only in onCreateView. It gates the login receiver,
     * the centre button, map clicks and every redraw.
     */
    private boolean isLocationSuccess = false;
    /**
     * Time of the last pushed car message that was drawn; used for the 2000 ms throttle in
     * accepteBaiDuMessage.
     */
    private long receptTime = 0;
    /**
     * Time of the last redraw caused by a location. It is 0 after onCreateView, so the first
     * location that arrives while the screen is visible always redraws.
     */
    private long refreshLocationTime = 0;

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private LoginOKBroadcastReceiver loginReceiver;
    /**
     * While true, a map click may open AddAddressActivity. Handler case 1 sets it false and cases
     * 2 and 3 set it true again.
     */
    public boolean isclickMap = true;
    private MainActivity mMain;
    private MainActivity mainActivity;


    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so handleMessage touches views on that thread. Code 1 hides the location controls
     * and draws only the car; codes 2 and 3 bring the controls and the location layer back.
     */
    public Handler mhandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Entering this state also sets the static MainActivity.isaccess, which other
                    // screens can read, and stops map clicks from opening the address screen.
                    isclickMap = false;
                    MainActivity.isaccess = true;
                    if(getRlmylocation()!=null){
                        getRlmylocation().setVisibility(View.GONE);
                    }

                    if (getLocationView() != null)
                        getLocationView().setVisibility(View.GONE);

                    if (getCarView() != null)
                        getCarView().setVisibility(View.GONE);


                    // image_center is dereferenced without a check, so a message may only arrive
                    // after initView has run.
                    image_center.setVisibility(View.GONE);

                    if (getLocationView() != null) {
                        getLocationView().setVisibility(View.GONE);
                    }



                    // Removes every marker, the avatar included, so from here on only the car and
                    // its box are drawn.
                    aMap.clear();
                    aMap.setMyLocationEnabled(false);
                    // carMarkerOption is non-null only after some earlier getCarMarker call.
                    // Rebuilding it through getCarMarker also adds the hidden box marker stored in
                    // marker, which is shown just below. The camera centres on the device's
                    // location at zoom 15, not on the car.
                    if (carMarkerOption != null) {
                        carMarkerOption = getCarMarker(
                                new LatLng(BaseApplication.car.getPoi().getLatitude(), BaseApplication.car.getPoi().getLongitude()));
                        aMap.addMarker(carMarkerOption);
                        LatLng latLng = new LatLng(
                                myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
                        // 实现地图聚焦
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }



                    // marker is the box just added by getCarMarker, or null when no car marker was
                    // ever built.
                    if (getMarker() != null)
                        getMarker().setVisible(true);
                    break;
                case 2:
                    // Cases 2 and 3 restore the same state: the controls visible, the location
                    // layer on and map clicks allowed. Neither redraws the avatar marker; that
                    // waits for the next showLocation.
                    isclickMap = true;
                    MainActivity.isaccess = false;
                    if (getLocationView() != null) {
                        getLocationView().setVisibility(View.VISIBLE);
                    }

                    if (getLocationView() != null) {
                        getLocationView().setVisibility(View.VISIBLE);
                    }

                    if (getCarView() != null)
                        getCarView().setVisibility(View.VISIBLE);
                    aMap.setMyLocationEnabled(true);

                    image_center.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    isclickMap = true;
                    MainActivity.isaccess = false;
                    if (getLocationView() != null) {
                        getLocationView().setVisibility(View.VISIBLE);
                    }

                    if (getCarView() != null)
                        getCarView().setVisibility(View.VISIBLE);
                    aMap.setMyLocationEnabled(true);

                    image_center.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Null until initView has run.
     */
    public LinearLayout getLinear() {
        return linear;
    }

    /**
     * Returns the centre button image_center, not a marker view.
     */
    public ImageView getLocationView() {
        return image_center;
    }

    /**
     * head_bg is replaced each time showLocation or getMyMarker inflates a marker layout, so this
     * returns the background of the layout inflated most recently.
     */
    private ImageView getCarView() {
        return head_bg;
    }

    /**
     * Rebuilds all map markers. It inflates a new marker layout, fills the head image, snapshots
     * the whole layout with BitmapDescriptorFactory.fromView and adds it at the current location,
     * plus a car marker when BaseApplication.car has a position. When there is an image URL, the
     * map changes only inside the image loader's callback, after the picture loads or fails;
     * otherwise everything happens at once with the default head. The camera moves to the location
     * at zoom 15 only when a single marker was added.
     */
    private void showLocation() {
        // With no location yet, the user sees a toast and the map stays as it is.
        if (myAMapLocation == null) {
            Tools.ShowToast(context, "定位失败,请检查网络");
            return;
        }
        // The image loader's callbacks capture this list, so it must stay effectively final; each
        // call starts from an empty list.
        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
        // The head and head_bg fields are pointed at this new layout. The layout is never attached
        // to a window and serves only as the source of the marker bitmap.
        final View view = inflater.inflate(R.layout.markericom, null);
        head = (CircleImageView) view.findViewById(R.id.head);
        head_bg = (ImageView) view.findViewById(R.id.head_bg);
        final LatLng myLatLng = new LatLng(
                myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
        // The text "null" counts as an empty URL, so a user with no usable picture takes the
        // synchronous default-head branch.
        if (BaseApplication.user != null && !"null".equals(BaseApplication.user.getImageUrl()) && !TextUtils.isEmpty(BaseApplication.user.getImageUrl())) {

            Tools.getImageForGPS(context, head_bg, head, BaseApplication.user.getImageUrl(), context.getResources().getDrawable(
                    R.mipmap.head_def), new Tools.PicassoLoadCallBack() {
                @Override
                public void onSuccess() {
                    // The snapshot is taken after the loader reports success, so it includes
                    // whatever the loader put into head; later changes to the layout are not part
                    // of this descriptor.
                    BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
                    mGPSMarkerOption = new MarkerOptions()
                            .icon(viewIcon)
                            .anchor(0.5f, 0.5f)
                            .setFlat(true)
                            .draggable(true)
                            .perspective(true)
                            .setInfoWindowOffset(0, 0)
                            .position(myLatLng);
                    markerOptionlst.add(mGPSMarkerOption);


                    // Here the car is drawn only for a bound user. BaseApplication.user is
                    // dereferenced without a check because this branch is reached only when it is
                    // non-null.
                    if (BaseApplication.car != null && BaseApplication.car.getPoi() != null && "1".equals(BaseApplication.user.isBinding())) {
                        carMarkerOption = getCarMarker(
                                new LatLng(BaseApplication.car.getPoi().getLatitude(), BaseApplication.car.getPoi().getLongitude()));
                        markerOptionlst.add(carMarkerOption);
                    }
                    // Without the clear, each refresh would pile another avatar and car onto the
                    // map. Example: for an unbound user whose car position is known, the list
                    // holds only the avatar at this point, so the next block adds the car; for a
                    // bound user it already has two entries.
                    aMap.clear();
                    // Only when the bound-car block above has not already added the car.
                    if (markerOptionlst.size() == 1 && BaseApplication.car != null && BaseApplication.car.getPoi() != null) {
                        carMarkerOption = getCarMarker(
                                new LatLng(BaseApplication.car.getPoi().getLatitude(), BaseApplication.car.getPoi().getLongitude()));
                        markerOptionlst.add(carMarkerOption);
                    }

                    markerlst = aMap.addMarkers(markerOptionlst, true);
                    // One marker means only the avatar, for example a user without a car position,
                    // so the camera goes to the location at zoom 15. With two markers the camera
                    // is left to addMarkers.
                    if (markerlst.size() == 1) {
                        LatLng latLng = new LatLng(
                                myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
                        // 实现地图聚焦
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                }

                @Override
                public void onError() {
                    // When the load fails, the default head is set before the snapshot. The car is
                    // added whenever it has a position, without the binding check that onSuccess
                    // makes.
                    head.setImageResource(R.mipmap.head_def);
                    BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
                    mGPSMarkerOption = new MarkerOptions()
                            .icon(viewIcon)
                            .anchor(0.5f, 0.5f)
                            .setFlat(true)
                            .draggable(true)
                            .perspective(true)
                            .setInfoWindowOffset(0, 0)
                            .position(myLatLng);
                    markerOptionlst.add(mGPSMarkerOption);


                    if (BaseApplication.car != null && BaseApplication.car.getPoi() != null) {
                        aMap.clear();
                        carMarkerOption = getCarMarker(
                                new LatLng(BaseApplication.car.getPoi().getLatitude(), BaseApplication.car.getPoi().getLongitude()));
                        markerOptionlst.add(carMarkerOption);
                    }
                    aMap.clear();

                    markerlst = aMap.addMarkers(markerOptionlst, true);

                    if (markerlst.size() == 1) {
                        LatLng latLng = new LatLng(
                                myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
                        // 实现地图聚焦
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                }
            });
        } else {
            // No user, or no usable URL: the marker is built straight away with the default head.
            head.setImageResource(R.mipmap.head_def);
            BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
            mGPSMarkerOption = new MarkerOptions()
                    .icon(viewIcon)
                    .anchor(0.5f, 0.5f)
                    .setFlat(true)
                    .draggable(true)
                    .perspective(true)
                    .setInfoWindowOffset(0, 0)
                    .position(myLatLng);

            markerOptionlst.add(mGPSMarkerOption);

            // The markers of the last refresh go first, with or without a car.
            aMap.clear();
            // In this branch the car needs a logged-in user but no binding.
            if (BaseApplication.user != null && BaseApplication.car != null && BaseApplication.car.getPoi() != null) {
                aMap.clear();
                carMarkerOption = getCarMarker(
                        new LatLng(BaseApplication.car.getPoi().getLatitude(), BaseApplication.car.getPoi().getLongitude()));
                markerOptionlst.add(carMarkerOption);
            }

            markerlst = aMap.addMarkers(markerOptionlst, true);

            if (markerlst.size() == 1) {
                LatLng latLng = new LatLng(
                        myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
                // 实现地图聚焦
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }

    /**
     * Returns the head image in the marker layout that showLocation inflated most recently, not a
     * view of the fragment's own layout; it is null before the first showLocation.
     */
    public CircleImageView getHead() {
        return head;
    }

    /**
     * Null until getCarMarker has run.
     */
    public MarkerOptions getMarkerOptions() {
        return carMarkerOption;
    }

    /**
     * Teardown shared by deactivate and onDestroy. Dropping mListener makes the location listener
     * ignore any result still in flight, and nulling the client lets activate build a new one. It
     * also unregisters the sensor, which onResume registers again.
     */
    private void stopLocation() {
        if (mListener != null) {
            mListener = null;
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        unRegisterSensorListener();
    }


    /**
     * Stores the bundle as the fragment's arguments so the framework keeps it when it recreates
     * the fragment.
     */
    public static NavigateFragmentT newInstance(Bundle bundle) {
        NavigateFragmentT f = new NavigateFragmentT();
        f.setArguments(bundle);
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
     * Resets the location flags so a new view waits for a fresh location before drawing, and
     * caches the activity in context for every later call. It must build the views before the map,
     * because initMap looks up the map through view, and it ends by registering for the
     * login-success broadcast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isMoveCamera = false;
        isLocationSuccess = false;
        refreshLocationTime = 0;
        context = getActivity();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden whenever this window gains focus.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_navigate, container, false);
        rela = (LinearLayout) view.findViewById(R.id.rela);
        // initView has to run before initMap and before any handler message, because both rely on
        // the views it looks up.
        initView();
        initMap(savedInstanceState);
        loginReceiver = new LoginOKBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The string must match the sender's action exactly; this is the only action the receiver
        // accepts.
        intentFilter.addAction("com.login.ok.baseApplication");
        context.registerReceiver(loginReceiver, intentFilter);
        return view;
    }

    /**
     * As an inner class it reads the fragment's fields directly. After a login it requests the car
     * position again, but only when a location exists, because the redraw needs myAMapLocation.
     * Any exception from setting up the request is printed and dropped.
     */
    class LoginOKBroadcastReceiver extends BroadcastReceiver {
        /**
         * 日志
         */
        private final String TAG = getClass().getName();

        /**
         * 广播接收响应方法
         */
        @Override
        public void onReceive(Context content, Intent intent) {

            String action = intent.getAction();
            // 如果是登陆广播
            if ("com.login.ok.baseApplication".equals(action)) {
                if (isLocationSuccess) {
                    try {

                        initCarLoaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs only for a logged-in user whose isBinding is the string "1". It first loads the locally
     * saved car, so BaseApplication.car has a value while the request is pending. It then posts
     * accountId and a requestId made from the current milliseconds as JSON and handles the reply
     * in the callback. resultCode "00" overwrites the car's coordinates and title, saves them and
     * redraws if visible; Constants.NoBindCar marks the user unbound; any other code shows
     * errorMsg.
     */
    public void initCarLoaction() throws Exception {
        if (BaseApplication.user != null && "1".equals(BaseApplication.user.isBinding())) {
            BaseApplication.car = Tools.getCarLocation(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUser());
            // Milliseconds as text, so two requests made in the same millisecond get the same id.
            jsonObject.put("requestId", "" + System.currentTimeMillis());
            NetWorkUtils.postToService(context, "https://www.vendor.example/client/p-dp", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long total) {

                }

                @Override
                public void onLoading(int loadedSize, int progress, long total) {

                }

                @Override
                public void onSuccess(String resposeMsg) {
                    try {
                        // The parser returns a map keyed by field name. A wrong type or a missing
                        // latitude makes the casts or the unboxing throw, and the catch below
                        // turns that into a server-data toast.
                        SimpleArrayMap<String, Object> map = JsonParser.getCarLocation(resposeMsg.trim());

                        String resultCode = (String) map.get("resultCode");
                        String errorMsg = (String) map.get("errorMsg");
                        if ("00".equals(resultCode)) {
                            double latitude = (double) map.get("latitude");
                            double longitude = (double) map.get("longitude");
                            String positionName = (String) map.get("positionName");
                            // Reuses the existing PoiBean so every holder of BaseApplication.car
                            // sees the new position. A missing car gets an empty name and a new
                            // PoiBean.
                            PoiBean poi = null;
                            if (BaseApplication.car != null) {
                                poi = BaseApplication.car.getPoi();
                            } else {
                                BaseApplication.car = new Car("", new PoiBean());
                                poi = BaseApplication.car.getPoi();
                            }

                            poi.setLatitude(latitude);
                            poi.setLongitude(longitude);
                            poi.setTitle(positionName);
                            BaseApplication.car.setPoi(poi);
                            Tools.saveCarLocation(context, BaseApplication.car);
                            // Redraws only when a location exists and the screen is visible;
                            // otherwise the saved position is drawn on the next onResume or
                            // location refresh.
                            if (isLocationSuccess && isSee) {
                                showLocation();
                            }
                        } else if (Constants.NoBindCar.equals(resultCode)) {
                            if (BaseApplication.user != null) {
                                // Stores the literal "null", which the click handlers read as
                                // unbound, and then sends the user to the binding screen.
                                BaseApplication.user.setIsBinding("null");
                                ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                            }

                        } else {
                            Tools.ShowToast(context, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.ShowToastTemporary(context, "服务器数据错误");
                    }
                }

                // Cancellations and failures show nothing; BaseApplication.car keeps the saved
                // copy loaded at the start.
                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onFailure(Exception e, String s) {

                }
            });
        }
    }


    /**
     * Handles car-position messages pushed through BaseFragment. A message within 2000 ms of the
     * last drawn one is dropped. Example: if the last one was drawn at t=10000 ms, a message at
     * 11500 is ignored and one at 12000 is processed.
     */
    @Override
    public void accepteBaiDuMessage(String message) {
        super.accepteBaiDuMessage(message);
        long time = System.currentTimeMillis();
        // receptTime moves only when a message is actually drawn, so while the screen is hidden
        // every message is parsed and saved.
        if (time - receptTime < 2000) {
            return;
        }
        try {
            Tools.Log(message);
            SimpleArrayMap<String, Object> map = JsonParser.getBaiDuCarLocationMessage(message.trim());
            String code = (String) map.get("code");
            // Only code "001" carries a position; any other code is ignored without a message.
            if ("001".equals(code)) {
                String positionName = (String) map.get("positionName");
                double latitude = (double) map.get("latitude");
                double longitude = (double) map.get("longitude");
                PoiBean poi = null;
                if (BaseApplication.car != null) {
                    poi = BaseApplication.car.getPoi();
                } else {
                    BaseApplication.car = new Car("", new PoiBean());
                    poi = BaseApplication.car.getPoi();
                }

                poi.setLatitude(latitude);
                poi.setLongitude(longitude);
                poi.setTitle(positionName);
                BaseApplication.car.setPoi(poi);
                Tools.saveCarLocation(context, BaseApplication.car);
                if (isLocationSuccess && isSee) {
                    showLocation();
                    receptTime = System.currentTimeMillis();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void accepteMessage(int what, long time, String message) {
        super.accepteMessage(what, time, message);
    }

    /**
     * Passes the saved state to MapView.onCreate before getMap is called, then configures the map
     * once while aMap is null: no zoom or my-location buttons, the fragment's LocationSource and
     * the click listeners. Before any location arrives, it centres on the position saved by the
     * last session. Example: "10.5,20.25" splits into two parts and moves the camera there at zoom
     * 15.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.setOnClickListener(this);
        mapView.onCreate(savedInstanceState);
        mapView.setKeepScreenOn(true);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setMapType(3);
            aMap.setLocationSource(locationSource);//地位资源
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // With locationSource installed, turning on the location layer leads the map to call
            // activate, which starts the location client.
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            aMap.setOnMapClickListener(onMapClickListener);
            aMap.setOnMarkerClickListener(onMarkerClickListener);
            String location = UtilSharedPreference.getStringValue(context, "save_last_location");
            if (!TextUtils.isEmpty(location)) {
                // A value without a comma leaves the camera where it is; a part that is not a
                // number makes Double.valueOf throw NumberFormatException.
                String name[] = location.split(",");
                if (name.length > 1) {
                    LatLng latLng = new LatLng(
                            Double.valueOf(name[0]), Double.valueOf(name[1]));
                    // 实现地图聚焦
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
            }
            // This is the only place geocoderSearch is created; getLatlon and getAddress need it.
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
            // This applies only when the fragment still holds a location from an earlier view.
            if (myAMapLocation != null) {
                LatLng latLng = new LatLng(
                        myAMapLocation.getLatitude(), myAMapLocation.getLongitude());
                // 实现地图聚焦
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
        // Runs on every call, outside the aMap check; registerSensorListener in onResume needs
        // mSensorManager from here. getDefaultSensor returns null on a device without this sensor
        // type.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }


    /**
     * Builds own-position options into mGPSMarkerOption; when a user exists this happens in the
     * image loader's callback, so the field changes later. It also points head_bg and
     * rl_mylocation at the freshly inflated layout, and handler case 1 hides rl_mylocation through
     * getRlmylocation.
     */
    private MarkerOptions getMyMarker(final LatLng myLatLng) {
        final View view = inflater.inflate(R.layout.markericom, null);
        final CircleImageView head = (CircleImageView) view.findViewById(R.id.head);
        head_bg = (ImageView) view.findViewById(R.id.head_bg);
        rl_mylocation = (RelativeLayout) view.findViewById(R.id.rl_mylocation);
        // Unlike showLocation, this passes the image URL to the loader without checking it.
        if (BaseApplication.user != null) {
            Tools.getImageForGPS(context, head_bg, head, BaseApplication.user.getImageUrl(), context.getResources().getDrawable(
                    R.mipmap.head_def), new Tools.PicassoLoadCallBack() {
                @Override
                public void onSuccess() {
                    BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
                    mGPSMarkerOption = new MarkerOptions()
                            .icon(viewIcon)
                            .anchor(0.5f, 0.5f)
                            .setFlat(true)
                            .draggable(true)
                            .perspective(true)
                            .setInfoWindowOffset(0, 0)
                            .position(myLatLng);
                }

                @Override
                public void onError() {
                    BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
                    mGPSMarkerOption = new MarkerOptions()
                            .icon(viewIcon)
                            .anchor(0.5f, 0.5f)
                            .setFlat(true)
                            .draggable(true)
                            .perspective(true)
                            .setInfoWindowOffset(0, 0)
                            .position(myLatLng);
                }
            });
        } else {
            head.setImageResource(R.mipmap.head_def);
            BitmapDescriptor viewIcon = BitmapDescriptorFactory.fromView(view);
            mGPSMarkerOption = new MarkerOptions()
                    .icon(viewIcon)
                    .anchor(0.5f, 0.5f)
                    .setFlat(true)
                    .draggable(true)
                    .perspective(true)
                    .setInfoWindowOffset(0, 0)
                    .position(myLatLng);
        }

        return null;
    }

    /**
     * Null until getMyMarker has inflated a layout, which is why handler case 1 checks it.
     */
    public RelativeLayout getRlmylocation() {
        return rl_mylocation;
    }

    private MarkerOptions getmGPSMarkerOption() {
        return mGPSMarkerOption;
    }

    /**
     * Builds an animated car marker that cycles through two icons with period 50, and stores it in
     * carMarkerOption. As a side effect it adds a hidden marker at the same position, using the
     * kuang_1 drawable and a snippet, and stores it in marker so handler case 1 can show it.
     */
    private MarkerOptions getCarMarker(LatLng carLatLng) {
        final ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_nor));
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_pre));
        carMarkerOption = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icons(giflist)
                .period(50)
                .draggable(true)
                .perspective(true)
                .setInfoWindowOffset(1, 0).position(carLatLng);

        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icons(giflist)
                .period(50)
                .draggable(true)
                .perspective(true)
                .setInfoWindowOffset(1, 0).position(carLatLng);

        // The drawable is converted to a Bitmap because fromBitmap takes a Bitmap, not a Drawable.
        Bitmap iconbm = Tools.drawableToBitmap(context, context.getResources().getDrawable(R.mipmap.kuang_1));
        marker = aMap.addMarker(new MarkerOptions()
                .position(carLatLng).icon(BitmapDescriptorFactory.fromBitmap(iconbm)).snippet("我的位置").draggable(false));
        marker.setVisible(false);
        return carMarkerOption;
    }

    /**
     * Null until getCarMarker has run.
     */
    public Marker getMarker() {
        return marker;
    }

    /**
     * Routes the centre, voice and tv views to onClick; linear is exposed only through getLinear.
     */
    private void initView() {
        image_center = (ImageView) view.findViewById(R.id.image_center);
        image_center.setOnClickListener(this);
        image_voice = (ImageView) view.findViewById(R.id.image_voice);
        image_voice.setOnClickListener(this);
        tv = (TextView) view.findViewById(R.id.tv);
        tv.setOnClickListener(this);
        linear = (LinearLayout) view.findViewById(R.id.linear);
    }

    /**
     * Setting aMap to null lets initMap configure a new map if this instance builds a view again.
     * The receiver is unregistered here rather than when the view goes away, so it stays
     * registered for as long as the fragment exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isSee = false;
        mapView.onDestroy();
        stopLocation();
        aMap = null;
        Tools.Log("结束onDestroy=" + getClass().getName());
        context.unregisterReceiver(loginReceiver);
    }

    /**
     * Stops redraws. The map and the location client keep running until onDestroy, so locations
     * still update BaseApplication and the saved preference.
     */
    @Override
    public void onStop() {
        super.onStop();
        isSee = false;
        Tools.Log("结束onStop=" + getClass().getName());
    }

    /**
     * Sets isSee first so the car request's callback can redraw. It then resumes the map, restarts
     * the sensor and asks for the car position, silently dropping any exception from that request.
     * Finally it redraws at once from the current location and the saved car, without waiting for
     * the network.
     */
    @Override
    public void onResume() {
        super.onResume();
        isSee = true;
        mapView.onResume();
        registerSensorListener();
        try {
            initCarLoaction();
        } catch (Exception e) {
        }
        if (isLocationSuccess && isSee) {
            showLocation();
        }
    }

    /**
     * SENSOR_DELAY_FASTEST delivers events as often as the hardware allows, and the 100 ms check
     * in the listener limits the work. mSensorManager must already be set by initMap.
     */
    public void registerSensorListener() {
        mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(sensorEventListener, mSensor);
    }

    @Override
    public void onPause() {
        isSee = false;
        Tools.Log("onPause=" + getClass().getName());
        super.onPause();
        mapView.onPause();
        // onResume registers it again.
        unRegisterSensorListener();
    }

    /**
     * MapView keeps its own state in the same bundle, and initMap hands that bundle back to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        Tools.Log("onSaveInstanceState");
    }


    /**
     * Clears the support Fragment's private mChildFragmentManager field by reflection, so no child
     * manager is left on the fragment after detach. If the field is missing or cannot be set, the
     * detach ends in a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The login checks differ by button: tv treats only a null or "null" isBinding as unbound,
     * while image_voice requires exactly "1". Example: with isBinding "0" a user may open search
     * but is sent to the binding screen for voice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv:
                if (BaseApplication.user != null) {
                    if (BaseApplication.user.isBinding() == null || "null".equals(BaseApplication.user.isBinding())) {
                        ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                        Tools.ShowToast(context, "点我绑定车载后视镜");
                        return;
                    }
                } else {
                    ScreenSwitch.startActivity(context, LoginActivity.class, null);
                    Tools.ShowToast(context, "请先登录账号");
                    return;
                }
                // Search also needs a car position, set by initCarLoaction or by a pushed message.
                if (BaseApplication.car == null) {
                    Tools.ShowToast(context, "获取车子位置失败,请重试");
                    return;
                }
                ScreenSwitch.startActivity(context, SearchActivity.class, null);
                break;
            case R.id.image_voice:
                if (BaseApplication.user != null) {
                    if (BaseApplication.user.isBinding() == null || !"1".equals(BaseApplication.user.isBinding())) {
                        ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                        Tools.ShowToast(context, "点我绑定车载后视镜");
                        return;
                    }
                } else {
                    ScreenSwitch.startActivity(context, LoginActivity.class, null);
                    Tools.ShowToast(context, "请先登录账号");
                    return;
                }
                // 开启语音
                ScreenSwitch.startActivity(context, RecordVoiceActivity.class, null);
                break;
            case R.id.image_center:
                // Redraws from the current location, then asks the server for a newer car
                // position, which redraws again on success.
                if (isLocationSuccess) {
                    try {
                        showLocation();
                        initCarLoaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.ShowToast(context, "定位失败");
                }
                break;
        }
    }

    /**
     * Returning true consumes the click, so the map does not run its own default marker-click
     * handling.
     */
    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            LatLng latLng = marker.getPosition();
            Tools.ShowToastTemporary(context, "你点击了marker,经度=" + latLng.longitude + ",维度=" + latLng.latitude);
            return true;
        }

    };
    /**
     * Shows the coordinates, then, once a location exists, routes by login state. A user who is
     * not logged in is sent to login and an unbound user to binding. Otherwise a live
     * AddAddressActivity.context closes its grid, or, while isclickMap is true, a new
     * AddAddressActivity starts.
     */
    private AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
            Tools.ShowToastTemporary(context, "你点击了地图,经度=" + latLng.longitude + ",维度=" + latLng.latitude);
            if (!isLocationSuccess) {
                Tools.ShowToast(context, "定位失败，请检查网络");
                return;
            }
            if (BaseApplication.user != null) {
                if (BaseApplication.user.isBinding() == null || "null".equals(BaseApplication.user.isBinding())) {
                    ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                    Tools.ShowToast(context, "点我绑定车载后视镜");
                    return;
                } else {
                    // AddAddressActivity.context is a static reference; when it is set, a click
                    // closes that screen's grid instead of opening another screen.
                    if (AddAddressActivity.context != null) {
                        AddAddressActivity.context.dismissGridView();
                    } else {
                        if (isclickMap)
                            ScreenSwitch.startActivity(context, AddAddressActivity.class, null);
                    }
                }
            } else {
                ScreenSwitch.startActivity(context, LoginActivity.class, null);
                Tools.ShowToast(context, "请先登录账号");
                return;
            }
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Example: with lastTime at 5000 ms, an event at 5050 is skipped and one at 5100 is
            // handled.
            if (System.currentTimeMillis() - lastTime >= TIME_SENSOR) {//当获取时间和上次获取时间差大于设置的时间段，那么可以重新获取
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ORIENTATION:
                        float x = event.values[0];//获取与Y轴的角度
                        // Example: a reading of 350 with the screen rotated 90 gives 440, and %
                        // 360 turns it into 80.
                        x += getScreenRotationOnPhone(context);//把当前手机的旋转角度也增加进来
                        x %= 360.0F;//把角度控制在360度以内
                        // Java's % keeps the sign, so the sum can be negative. A value of 300
                        // becomes -60, and -190 becomes 170.
                        if (x > 180.0F)//把大于180度的角转化为负角度
                            x -= 360.0F;
                        else if (x < -180.0F)
                            x += 360.0F;
                        // Example: with mAngle at -60 and a new value of -57, the difference is 3,
                        // so nothing rotates and lastTime stays put, which means the very next
                        // event is checked again.
                        if (Math.abs(mAngle - x) < 5.0f) {
                            //当两次的角度差，小于某个值不进行旋转,达到稳定效果，注意后面的值请根据效果自行调整。
                            break;
                        }
                        mAngle = x;//记录当前地图应该旋转的角度
                        if (mGPSMarker != null) {
                            mGPSMarker.setRotateAngle(-mAngle);//设置标识应该旋转的角度
                        }
                        lastTime = System.currentTimeMillis();//记录时间
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 手机屏幕旋转角度
     */
    public static int getScreenRotationOnPhone(Context context) {
        // Converts Display rotation constants into degrees. ROTATION_270 becomes -90, which points
        // the same way as 270 once the sum is reduced modulo 360, and any other value gives 0.
        final Display display = ((WindowManager) context
                .getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        int screenRotation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                screenRotation = 0;
                break;
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = -90;
                break;
        }
        return screenRotation;
    }

    /**
     * Accepts a location only while the map's callback is set and getErrorCode is 0. A good
     * location updates the BaseApplication city and coordinate fields, myAMapLocation and the
     * saved "lat,lng" preference that initMap reads on the next creation.
     */
    private AMapLocationListener myAMaplocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 判断是定位成功
            if (mListener != null && aMapLocation != null) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    BaseApplication.CityCode = aMapLocation.getCityCode();
                    BaseApplication.CityName = aMapLocation.getCity();
                    BaseApplication.Latitude = aMapLocation.getLatitude();
                    BaseApplication.Longitude = aMapLocation.getLongitude();
                    aMapLocation.getAddress();
                    aMapLocation.toString();
                    myAMapLocation = aMapLocation;
                    BaseApplication.myAMapLocation = aMapLocation;
                    String location = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
                    UtilSharedPreference.saveString(context, "save_last_location", location);

                    long now = System.currentTimeMillis();
                    // Redraws at most once every ten seconds while visible. Example: after a
                    // redraw at t=0, a location at t=10000 fails the check because 10000 is not
                    // greater than 10000, and the next one at t=20000 passes.
                    if (now - refreshLocationTime > 10000 && isSee) {
                        refreshLocationTime = now;
                        Tools.ShowToastTemporary(context, "定位成功 aMapLocation=" + aMapLocation.toString());
                        showLocation();
                    }
                    // This is set after the redraw check, so the first location's showLocation
                    // runs while isLocationSuccess is still false; showLocation itself needs only
                    // myAMapLocation.
                    isLocationSuccess = true;
                } else {
                    // A failed location clears the city code, which makes getLatlon refuse to
                    // search, and sets a default city name; myAMapLocation keeps the last good
                    // value.
                    BaseApplication.CityCode = "";
                    BaseApplication.CityName = "深圳";
                    String errText = "Location ERR:" + aMapLocation.getErrorInfo();
                    Log.e("AmapErr", errText);
                }
            }
        }
    };

    /**
     * AMap hands its callback to activate. The client is built only once per activation, in
     * high-accuracy mode with GPS preferred and a 10000 ms interval, and it keeps delivering to
     * myAMaplocationListener until deactivate or onDestroy calls stopLocation.
     */
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mListener = onLocationChangedListener;
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(context);
                mLocationOption = new AMapLocationClientOption();
                //设置定位模式为高精度模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位监听
                mlocationClient.setLocationListener(myAMaplocationListener);
                int interval = 10000;
                mLocationOption.setInterval(interval);//设置定位间隔
                mLocationOption.setGpsFirst(true);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            }
        }

        @Override
        public void deactivate() {
            stopLocation();
        }
    };


    /**
     * 地理编码查询（地址转坐标）
     */
    private void getLatlon(String name) {
        // The query is limited to the current city, so without a city code from a good location
        // the search is refused.
        if (TextUtils.isEmpty(BaseApplication.CityCode)) {
            Tools.ShowToastTemporary(context, "定位失败");
            return;
        }
        GeocodeQuery query = new GeocodeQuery(name, BaseApplication.CityCode);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 响应逆地理编码（坐标转地址）
     */
    private void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 200 m of the point using AMAP coordinates; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    /**
     * 地理编码查询回调
     */
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        // rCode 0 means success; 27 and 32 get their own toasts, and any other code is shown in
        // the toast text. On success the formatted address is shown with a suffix appended.
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress()
                            + "附近";
                    Tools.ShowToastTemporary(context, addressName);
                } else {
                    Tools.ShowToastTemporary(context, "对不起，没有搜索到相关数据！");
                }
            } else if (rCode == 27) {
                Tools.ShowToastTemporary(context, "搜索失败,请检查网络连接！");
            } else if (rCode == 32) {
                Tools.ShowToastTemporary(context, "key验证无效！");
            } else {
                Tools.ShowToastTemporary(context, "未知错误，请稍后重试!错误码为" + rCode);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // On success only the first match is used: the camera animates to it at zoom 15,
            // mEndMarker is moved there, and the coordinates and address appear in a toast.
            if (rCode == 0) {
                if (result != null && result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = result.getGeocodeAddressList().get(0);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            GDMapTools.convertToLatLng(address.getLatLonPoint()), 15));
                    mEndMarker.setPosition(GDMapTools.convertToLatLng(address.getLatLonPoint()));

                    LatLng naviLatLng = new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude());
                    String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                            + address.getFormatAddress();
                    Tools.ShowToastTemporary(context, addressName);
                    mEndMarker.setPosition(naviLatLng);
                } else {
                    Tools.ShowToastTemporary(context, "对不起，没有搜索到相关数据！");
                }
            } else if (rCode == 27) {
                Tools.ShowToastTemporary(context, "搜索失败,请检查网络连接！");
            } else if (rCode == 32) {
                Tools.ShowToastTemporary(context, "key验证无效！");
            } else {
                Tools.ShowToastTemporary(context, "未知错误，请稍后重试!错误码为" + rCode);
            }
        }
    };

    /**
     * rela is found in onCreateView, so this may only be called after the view exists.
     */
    public void setViewGone() {
        rela.setVisibility(View.GONE);
    }
}
