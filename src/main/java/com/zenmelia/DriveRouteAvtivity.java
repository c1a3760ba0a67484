/*
 * Shows a set of candidate destinations, passed in through the launching intent, as numbered
 * markers on an AMap map and as a paging card strip, with a list that can replace the strip. The
 * car's location from BaseApplication must exist at creation; otherwise the screen shows a toast
 * and closes. The pager, the marker taps and the camera share one index into listPOI. Paging
 * recentres the camera on that POI's marker and redraws every marker icon so only that one is
 * highlighted, while tapping a marker pages to it. A "go" on a card or list row bundles a start
 * point and the chosen POI and opens the route screen.
 */
package com.zenmelia;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.DriveRouteListAdapter;
import com.adapter.DriveRouteViewPagerAdapter;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.TtsDemo;
import com.bean.PoiBean;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线展示(列表，地图)
 */
public class DriveRouteAvtivity extends BaseActivity {
    private final float ZOOM = 15.5f;
    private ArrayList<MarkerOptions> markerOptionlst;
    /**
     * Rebuilt by addMarkersToMap in listPOI order, so entry i is the marker for POI i;
     * onMarkerClickListener and moveToCenter both rely on that alignment.
     */
    private ArrayList<Marker> markerlst;
    private LinearLayout linear_top;
    private ImageView image_back;
    private TextView tv_selected, tv_list;
    /**
     * Holds this activity for adapters, toasts and screen switches; onDestroy sets it to null.
     */
    private DriveRouteAvtivity context;
    private AMapNaviListener mAmapNaviListener;
    private ViewPager viewpager;
    private DriveRouteViewPagerAdapter vpAdapter;
    /**
     * Filled once in onCreate from the "listPOI" extra and passed to both adapters, so its order
     * defines every index used by the pager, the list and the markers.
     */
    private ArrayList<PoiBean> listPOI = new ArrayList<>();
    /**
     * Holds the car position as its single start entry; to below holds the one destination from
     * the latest go callback and is cleared before each add.
     */
    private List<NaviLatLng> from = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> to = new ArrayList<NaviLatLng>();// 终点
    private MapView mapView;
    private AMap aMap;
    private ListView list_type, list_type_animotion;
    private DriveRouteListAdapter typeAdapter;
    private Animation animDrownOutList;
    private Animation animDrownInLIst;
    private Animation animDrownOutViewPager;
    private Animation animDrownInViewPager;
    private Animation animTopIn;
    private Animation animTopOut;
    /**
     * The POI chosen by the latest go callback; the route-success listener also reads it for its
     * bundle.
     */
    private PoiBean endPoint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_route_avtivity);
        context = this;
        listPOI.clear();
        from.clear();
        // All setup depends on the car position: without it the views, map and animations are
        // never initialised and the activity finishes at once.
        if (BaseApplication.carLocationInfo != null) {
            from.add(new NaviLatLng(BaseApplication.carLocationInfo.getLatitude(), BaseApplication.carLocationInfo.getLongitude()));
            @SuppressWarnings("unchecked")
            ArrayList<PoiBean> lists = (ArrayList<PoiBean>) getIntent().getExtras().getSerializable("listPOI");
            listPOI.addAll(lists);
            // initView runs before initMap, so aMap is still null while the pager's first page is
            // set. initAnimation must run before any show or dismiss helper, since those call
            // setDuration on the animation fields.
            initView();
            initMap(savedInstanceState);
            initAnimation();
        } else {
            Tools.ShowToast(context, "获取车子的位置失败");
            ScreenSwitch.finishNormal(context);
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The saved state must reach the MapView here; the lifecycle overrides below forward the
        // other callbacks to it.
        mapView.onCreate(savedInstanceState);
        // The null guard means the map's listeners are registered only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(3);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMapLoadedListener(onMapLoadedListener);
            aMap.setOnMarkerClickListener(onMarkerClickListener);
            aMap.setOnMapClickListener(onMapClickListener);
        }
    }

    // ////////////////////地图相关////////////////////////
    private AMap.OnMapLoadedListener onMapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            // The top bar and card pager are first revealed 200 ms after the map finishes loading,
            // while markers and the camera are set up at once.
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showViewTop();
                    showViewPager();
                }
            }, 200);

            if (aMap != null) {
                // Index 0 matches the pager's starting page: size*50 leaves remainder 0, so the
                // first POI is both highlighted and centred.
                addMarkersToMap(0);
                moveToCenter(0);
            }
        }
    };

    /**
     * Makes one marker per POI and draws only the one at index as selected. With three POIs and
     * index 0, the markers read 1, 2 and 3, and only 1 is highlighted. Assigns the result to
     * markerlst, replacing the earlier list.
     */
    private void addMarkersToMap(final int index) {
        if (aMap != null) {
            markerOptionlst = new ArrayList<MarkerOptions>();
            for (int i = 0; i < listPOI.size(); i++) {
                PoiBean poi = listPOI.get(i);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(poi.getLatitude(), poi.getLongitude()));
                BitmapDescriptor icon = getMarker(i == index, i);
                markerOption.icon(icon);
                markerOptionlst.add(markerOption);
            }
            markerlst = aMap.addMarkers(markerOptionlst, true);
        }
    }

    /**
     * Binds the views, sends button clicks to onClick, and links the pager and both lists to
     * listPOI through their adapters.
     */
    private void initView() {
        linear_top = (LinearLayout) findViewById(R.id.linear);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_selected = (TextView) findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(this);
        tv_list = (TextView) findViewById(R.id.tv_list);
        tv_list.setOnClickListener(this);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new DriveRouteViewPagerAdapter(context, listPOI, new DriveRouteViewPagerAdapter.Go() {
            @Override
            public void go(PoiBean item) {
                // The start point comes from the car location, else from the phone's AMap fix. If
                // neither exists, a toast is shown, but a PoiBean with no coordinates set is still
                // sent as "startPoint".
                endPoint = item;
                to.clear();
                to.add(new NaviLatLng(item.getLatitude(), item.getLongitude()));

                Tools.ShowToastTemporary(context, "GO");

                Bundle bundle = new Bundle();// 起点可以是自车位置。获取不到用GPS定位
                PoiBean startPoint = new PoiBean();
                if (BaseApplication.carLocationInfo != null) {
                    startPoint.setLatitude(BaseApplication.carLocationInfo.getLatitude());
                    startPoint.setLongitude(BaseApplication.carLocationInfo.getLongitude());
                } else if (BaseApplication.myAMapLocation != null) {
                    startPoint.setLatitude(BaseApplication.myAMapLocation.getLatitude());
                    startPoint.setLongitude(BaseApplication.myAMapLocation.getLongitude());
                } else {
                    ToastUtils.showShort(context, "无法确定当前位置");
                }
                bundle.putSerializable("startPoint", startPoint);
                bundle.putSerializable("endPoint", endPoint);
                ScreenSwitch.startActivity(context, SimpleNaviRouteActivity.class, bundle);
            }
        });
        viewpager.setAdapter(vpAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions run past listPOI.size(), so the position is reduced modulo the
                // list size to get the POI index; with 4 POIs, page 201 maps to POI 1. listPOI
                // must not be empty here.
                int i = position % listPOI.size();
                tv_selected.setText(listPOI.get(i).getTitle());
                // aMap is null until initMap runs, so a page change made during initView only
                // updates the title.
                if (aMap != null) {
                    moveToCenter(i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on page size*50, whose remainder is 0, so the first POI is selected; with 4 POIs
        // that is page 200.
        viewpager.setCurrentItem(listPOI.size() * 50);

        list_type = (ListView) findViewById(R.id.list_type);
        // Both lists share one adapter: list_type_animotion plays the slide animations, and
        // list_type is the static list shown once a slide-in ends.
        list_type_animotion = (ListView) findViewById(R.id.list_type_animotion);
        typeAdapter = new DriveRouteListAdapter(context, listPOI, new DriveRouteListAdapter.ListGo() {
            @Override
            public void go(PoiBean item) {
                // The start point is tried in order: the live car location if its latitude is not
                // 0.0, else the car position from Tools.getCarLocation, else the phone's AMap fix.
                // Any exception on the way is caught and printed, which leaves "startPoint" out of
                // the bundle, and the route screen still opens.
                endPoint = item;
                to.clear();
                to.add(new NaviLatLng(item.getLatitude(), item.getLongitude()));

                Tools.ShowToastTemporary(context, "GO");

                // 起点依次取自车位置、保存的车辆位置、手机定位
                Bundle bundle = new Bundle();
                AMapLocation location = BaseApplication.myAMapLocation;
                try {
                    if (0.0 != BaseApplication.carLocationInfo.getLatitude()) {
                        bundle.putSerializable("startPoint", BaseApplication.carLocationInfo);
                    } else if (0.0 != Tools.getCarLocation(context).getPoi().getLatitude()) {
                        bundle.putSerializable("startPoint", Tools.getCarLocation(context).getPoi());
                    } else {
                        PoiBean poi = new PoiBean();
                        poi.setLatitude(location.getLatitude());
                        poi.setLongitude(location.getLongitude());
                        bundle.putSerializable("startPoint", poi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putSerializable("endPoint", endPoint);
                ScreenSwitch.startActivity(context, SimpleNaviRouteActivity.class, bundle);
            }
        });
        list_type.setAdapter(typeAdapter);
        list_type_animotion.setAdapter(typeAdapter);
    }

    /**
     * Inflates the marker layout on each call and renders it into a bitmap. Labels are 1-based, so
     * index 0 shows "1". The selected flag picks the marke_per background, else marke_nor.
     */
    private BitmapDescriptor getMarker(boolean selected, int index) {// 生成带序号的marker图标
        View view = LayoutInflater.from(context).inflate(R.layout.drive_route_marker, null);
        TextView marker = (TextView) view.findViewById(R.id.marker);
        marker.setText(index + 1 + "");
        if (selected) {
            marker.setBackgroundResource(R.mipmap.marke_per);
        } else {
            marker.setBackgroundResource(R.mipmap.marke_nor);
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (aMap != null) {
                int index = -1;
                for (int i = 0; i < markerlst.size(); i++) {
                    if (marker.equals(markerlst.get(i))) {// 判断点击的是哪个Marker
                        index = i;
                    }
                }
                if (index != -1) {
                    viewpager.setCurrentItem((listPOI.size() * 50) + index);
                    // Returning true tells the map the click was handled; markers that are not in
                    // markerlst fall through to false.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 监听点击infowindow窗口事件回调
     */
    private AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
        }
    };

    public void render(Marker marker, View convertView) {
    }

    /**
     * Drops the marker onto its own position with a bounce. The start is converted from a screen
     * point above the marker back into map coordinates. A runnable then re-posts itself every 16
     * ms, blending the start and end coordinates by the interpolated fraction of the 1500 ms
     * duration. At fraction 0 the marker sits at startLatLng and at 1 at endLatLng, and posting
     * stops once the value reaches 1.
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // Screen y grows downward, so an offset of -100 puts the start 100 pixels above the
        // marker.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // The marker's own coordinates, read before the first frame moves it.
        final LatLng endLatLng = marker.getPosition();
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * endLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * endLatLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * After a 100 ms delay, moves the camera over 500 ms to the marker for index. Only when that
     * move finishes are all icons redrawn, with the chosen one highlighted and raised. Since
     * onCancel is empty, an interrupted move leaves the icons as they were. markerlst must already
     * hold a marker at index.
     */
    private void moveToCenter(final int index) {
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The camera only re-centres and keeps whatever zoom the user has set.
                float zoom = aMap.getCameraPosition().zoom;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerlst.get(index).getPosition(), zoom), 500, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        for (int i = 0; i < markerlst.size(); i++) {
                            if (index == i) {
                                markerlst.get(i).setIcon(getMarker(true, i));
                                // Raising the highlighted marker keeps it drawn above any
                                // neighbours that overlap it.
                                markerlst.get(i).setToTop();
                            } else {
                                markerlst.get(i).setIcon(getMarker(false, i));
                            }
                            markerlst.get(i).isPerspective();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }

        }, 100);
    }

    @Override
    public void onClick(View v) {
        // The superclass gets the click first; the views were registered with this activity as
        // their listener in initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image_back:
                ScreenSwitch.finishNormal(context);
                break;
            case R.id.tv_selected:
                ScreenSwitch.finishNormal(context);
                break;
            case R.id.tv_list:
                // A visible static list means list mode. The button's label names the mode the
                // next tap switches to: "列表" (list) in map mode and "地图" (map) in list mode.
                if (list_type.isShown()) {
                    dismissView();
                    // setCompoundDrawables draws with the drawable's bounds as they are, so the
                    // bounds are set to its minimum size first.
                    Drawable img = getResources().getDrawable(R.mipmap.list);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_list.setCompoundDrawables(img, null, null, null);
                    tv_list.setText("列表");
                } else {
                    // Entering list mode slides the list in and the pager out. On the way back,
                    // dismissView's end listener brings the pager back itself.
                    showView();
                    dismissViewpager();
                    Drawable img = getResources().getDrawable(R.mipmap.list_map);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_list.setCompoundDrawables(img, null, null, null);
                    tv_list.setText("地图");
                }
                break;
        }
    }

    /**
     * Tapping the map shows or hides the top bar and the card pager together, using the top bar's
     * visibility as the toggle state.
     */
    private AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (linear_top.isShown()) {
                dismissTop();
                dismissViewpager();
            } else {
                showViewTop();
                showViewPager();
            }
        }
    };

    // ///////////////////导航相关////////////////////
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
                public void onLocationChange(AMapNaviLocation arg0) {
                }

                @Override
                public void onInitNaviSuccess() {

                }

                @Override
                public void onInitNaviFailure() {
                }

                @Override
                public void onGetNavigationText(int arg0, String arg1) {
                    Tools.Log(arg1);
                }

                @Override
                public void onEndEmulatorNavi() {
                }

                // 路径规划成功
                @Override
                public void onCalculateRouteSuccess() {
                    new TtsDemo(context).say("路径规划成功");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("startPoint", BaseApplication.carLocationInfo);
                    bundle.putSerializable("endPoint", endPoint);
                    ScreenSwitch.startActivity(context, NaviRouteActivity.class, bundle);
                }

                // 路径规划失败
                @Override
                public void onCalculateRouteFailure(int errorInfo) {
                    new TtsDemo(context).say("路径规划失败");
                }

                @Override
                public void onArrivedWayPoint(int arg0) {
                }

                @Override
                public void onArriveDestination() {
                }

                @Override
                public void onGpsOpenStatus(boolean arg0) {
                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo arg0) {
                }

                @Override
                public void onNaviInfoUpdate(NaviInfo arg0) {
                }
            };
        }
        return mAmapNaviListener;
    }

    // ///////////////////总的生命周期////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        // mapView is null when onCreate finished early without a car location, so each forwarded
        // lifecycle call is guarded.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ///////////////////地图////////////////////
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // ///////////////////导航////////////////////
        if (getAMapNaviListener() != null) {
            mAmapNaviListener = null;
        }
        // Drops the activity reference after finishing; context is the field the adapters and
        // callbacks above use.
        if (context != null) {
            finish();
            context = null;
        }
    }

    // ///////////////////动画////////////////////
    private void initAnimation() {
        // The list and the pager each load their own copy of the same slide animations, so each
        // view gets its own Animation object and listener. The listeners set each view's final
        // visibility through runnables posted to mainHandler, most with zero delay, so the change
        // runs after the animation callback returns.
        animDrownOutList = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
        animDrownInLIst = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
        animDrownOutViewPager = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
        animDrownInViewPager = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
        animTopIn = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
        animTopOut = AnimationUtils.loadAnimation(context, R.anim.push_top_out);

        // While the list slides in, only the animating list shows. 200 ms after the slide ends,
        // the static list replaces it and the pager is hidden.
        animDrownInLIst.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                list_type.setVisibility(View.GONE);
                list_type_animotion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_type.setVisibility(View.VISIBLE);
                        list_type_animotion.setVisibility(View.GONE);
                        viewpager.setVisibility(View.GONE);
                    }
                }, 200);

            }
        });
        // When the list has slid out, both lists are hidden and the pager is shown and animated in
        // again through showViewPager.
        animDrownOutList.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                list_type.setVisibility(View.GONE);
                list_type_animotion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_type.setVisibility(View.GONE);
                        list_type_animotion.setVisibility(View.GONE);
                        viewpager.setVisibility(View.VISIBLE);
                        showViewPager();
                    }
                }, 0);

            }
        });
        // The top bar is INVISIBLE while it slides in, so it keeps its layout space, and becomes
        // VISIBLE at the end.
        animTopIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linear_top.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linear_top.setVisibility(View.VISIBLE);
                    }
                }, 0);

            }
        });
        // The top bar stays visible while it slides out and becomes GONE at the end.
        animTopOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linear_top.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linear_top.setVisibility(View.GONE);
                    }
                }, 0);

            }
        });
        // The pager slide-in mirrors the top bar: INVISIBLE during the animation and VISIBLE when
        // it ends.
        animDrownInViewPager.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewpager.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewpager.setVisibility(View.VISIBLE);
                    }
                }, 0);

            }
        });
        // The pager stays visible during its slide-out and becomes GONE when it ends.
        animDrownOutViewPager.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewpager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewpager.setVisibility(View.GONE);
                    }
                }, 0);

            }
        });
    }

    // ///ViewTop动画///
    private void showViewTop() {
        // Each helper sets a 500 ms duration before starting, overriding whatever the animation
        // resource declares.
        animTopIn.setDuration(500);
        linear_top.setVisibility(View.INVISIBLE);
        linear_top.startAnimation(animTopIn);
    }

    private void dismissTop() {
        animTopOut.setDuration(500);
        linear_top.setVisibility(View.GONE);
        linear_top.startAnimation(animTopOut);
    }

    // ///ViewPager动画///
    private void showViewPager() {
        animDrownInViewPager.setDuration(500);
        // Set INVISIBLE before the slide starts, and animDrownInViewPager's end listener then
        // makes it VISIBLE.
        viewpager.setVisibility(View.INVISIBLE);
        viewpager.startAnimation(animDrownInViewPager);
    }

    private void dismissViewpager() {
        animDrownOutViewPager.setDuration(500);
        // Set INVISIBLE before the slide starts, and animDrownOutViewPager's end listener then
        // makes it GONE.
        viewpager.setVisibility(View.INVISIBLE);
        viewpager.startAnimation(animDrownOutViewPager);
    }

    // ///ListView动画///
    private void showView() {
        animDrownInLIst.setDuration(500);
        list_type_animotion.setVisibility(View.VISIBLE);
        list_type_animotion.startAnimation(animDrownInLIst);
    }

    private void dismissView() {
        animDrownOutList.setDuration(500);
        // The static list is hidden and the animating copy shown, so the slide-out plays on
        // list_type_animotion; its end listener then hides both lists.
        list_type.setVisibility(View.GONE);
        list_type_animotion.setVisibility(View.VISIBLE);
        list_type_animotion.startAnimation(animDrownOutList);
    }

    /**
     * In list mode, Back does what the list button does there and leaves list mode. Otherwise it
     * closes the screen. Back is always consumed by returning true, while other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (list_type.isShown()) {
                dismissView();
                Drawable img = getResources().getDrawable(R.mipmap.list);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_list.setCompoundDrawables(img, null, null, null);
                tv_list.setText("列表");
            } else {
                ScreenSwitch.finishNormal(context);
            }
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
}
