/*
 * Shows the signed-in user's trip history in a pull-to-refresh list. Each resume checks the login
 * and car-binding state, then posts a paged JSON request. A successful reply replaces the trip
 * list and hands it to the adapter. dataSetChanged then drops trips without a start point and
 * resolves start and end coordinates to place names on background threads, posting each result
 * back to the list view. Pull-to-refresh and load-more wait two seconds and then call LoadMsg,
 * which sets the page number before calling initData; the page counter, the list and the pending
 * request are fields shared by these paths.
 */
package com.quarevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.MyTripsAdapters;
import com.base.BaseApplication;
import com.base.BaseFragment;
import com.base.Constants;
import com.bean.MyTrips;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.R;
import com.utils.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.CircleImageView;
import com.alvoria.XListView;
import com.yolanda.nohttp.Request;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:我的行程
 */

public class MyTripsFragments extends BaseFragment implements XListView.IXListViewListener {
    private FragmentActivity context;
    private View view;
    private LayoutInflater inflater;
    private LinearLayout ll_noData;
    private XListView xListView;
    private LinearLayout ll_xListView;
    private MyTripsAdapters adapter;
    /**
     * The trips now shown; each successful reply replaces this list as a whole rather than
     * appending to it.
     */
    private List<MyTrips> list = new ArrayList<>();
    private Dialog dialog, dialogPost;
    private Request<String> post;
    /**
     * One-based page number sent as jumpPage; reset to 1 when the view is created and on refresh,
     * increased by one on load-more.
     */
    private int page = 1;
    private LinearLayout login_frst;
    private CircleImageView imageHeader;
    private boolean isLogin;
    private int position;
    private TextView tv_login;
    private boolean isSee;
    /**
     * Message what 0 refreshes the adapter and redraws the list; other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    xListView.postInvalidate();
                    xListView.invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回一个MyTripsFragments对象
     */
    public static MyTripsFragments newInstance(Bundle bundleExtra) {
        MyTripsFragments myTripsFragments = new MyTripsFragments();
        myTripsFragments.setArguments(bundleExtra);
        return myTripsFragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Re-creating the view starts again from the first page.
        page=1;
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_my_trips, container, false);
        dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在加载...");
        dialogPost = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
        // The adapter is built on the list field before initView runs, because initView sets it on
        // the XListView.
        adapter = new MyTripsAdapters(context, list);
        initView();
        return view;
    }
    //将起点终点由经纬度变成地名描述.
    public void dataSetChanged() {
        for (int i = 0; i < list.size(); i++) {
            final MyTrips trip = list.get(i);
            // A trip with no start point is dropped; the index steps back so the next trip,
            // which moves into this place, is still looked at.
            if (list.get(i).getStartPoint()==null||list.get(i).getStartPoint().equals("[]")){
                list.remove(i);
                i--;
                continue;
            }
            // The point text is stripped of its first and last characters, the brackets:
            // "[120.1,30.2]" becomes "120.1,30.2" and is looked up, while "[]" becomes empty and
            // is skipped.
            if(!trip.getStartPoint().substring(1,trip.getStartPoint().length()-1).equals("")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("start 1=========", "" + trip);
                            // getAddressInfo is called off the main thread with code 1 for the
                            // start point; the end point uses code 2.
                            final String str = adapter.getAddressInfo(trip.getStartPoint(), 1);
                            trip.setStartAddress(str);
                            // The adapter refresh is posted to the list view so it runs on the UI
                            // thread, after the address has been stored on the trip object the
                            // adapter shows.
                            xListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    xListView.invalidate();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            if (!trip.getEndPoint().substring(1,trip.getEndPoint().length()-1).equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String str = adapter.getAddressInfo(trip.getEndPoint(), 2);
                            trip.setEndAddress(str);
                            xListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    xListView.invalidate();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * Description:获取我的行程
     */
    private void initData(int tpye, int page) throws Exception {
        // Request body: the current user's account ID, ten trips per page, the current time in
        // milliseconds as the request ID, and the page to fetch.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUser());
        jsonObject.put("pageLength", 10);
        jsonObject.put("requestId", System.currentTimeMillis());
        jsonObject.put("jumpPage", page);
        post = NetWorkUtils.postToService(context, "https://www.carservice.example/client/car-travel-list-s", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
            @Override
            public void onStart(long arg0) {
                // The loading dialog appears only when nothing is shown yet, so refreshing a
                // filled list runs without it.
                if (list.size() == 0) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e("initData", "" + s);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    SimpleArrayMap<String, Object> map = JsonParser.getMyTripsListMessage(s.trim());
                    String resultCode = (String) map.get("resultCode");
                    String errorMsg = (String) map.get("errorMsg");
                    // Result code "00" means success: the parsed data list becomes list and is
                    // passed to the adapter, then dataSetChanged prunes that same list object and
                    // resolves its addresses.
                    if ("00".equals(resultCode)) {
                        list = (List<MyTrips>) map.get("data");
                        ll_xListView.setVisibility(View.VISIBLE);
                        adapter.refrushData(list);
                        dataSetChanged();
                        adapter.notifyDataSetChanged();
                    } else if (Constants.NoBindCar.equals(resultCode)) {
                        if (BaseApplication.user != null) {
                            BaseApplication.user.setIsBinding("null");
                            ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                        }
                    } else {
                        // Any other code shows the server's error message.
                        Tools.ShowToast(context, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that fails to parse leaves the current list unchanged and only shows
                    // a toast.
                    Tools.ShowToastTemporary(context, "服务器数据错误");
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                // On failure only the dialog is closed; the list and the page number stay as they
                // were.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoading(int i, int i1, long l) {
            }

            @Override
            public void onCancelled(Exception e) {
            }
        });
    }

    private void refrushSlidingMenu() {
        // Loads the user's avatar cropped into the circle view, passing the default head image
        // along; without a user, the default image is set directly.
        if (BaseApplication.user != null) {
            Tools.getImageCenterCrop(context, imageHeader, BaseApplication.user.getImageUrl(), context.getResources().getDrawable(R.mipmap.head_def));
        } else {
            imageHeader.setImageResource(R.mipmap.head_def);
        }
    }

    private void initView() {
        login_frst = (LinearLayout) view.findViewById(R.id.login_frst);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        // The fragment itself handles clicks on the login text, in onClick.
        tv_login.setOnClickListener(this);
        imageHeader = (CircleImageView) view.findViewById(R.id.head);

        xListView = (XListView) view.findViewById(R.id.xListView);
        ll_xListView = (LinearLayout) view.findViewById(R.id.ll_xListView);
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setAutoLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false); //false：滚动到底部不自动加载
        xListView.setRefreshTime(context);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (xListView.getHeaderViewsCount() <= position && position < xListView.getCount() - xListView.getFooterViewsCount()) {
                    //xListView有头尾，position需特殊处理
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        isSee = false;
        super.onDestroy();
        Tools.Log("结束onDestroy=" + this.getClass().getName());
        // Cancels the request still in flight, if any, and drops the reference.
        if (post != null) {
            post.cancel();
            post = null;
        }
    }

    @Override
    public void onStop() {
        isSee = false;
        Tools.Log("结束onStop=" + this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        isSee = true;
        if (BaseApplication.user != null) {
            // A binding state of null or the text "null" means no car is bound: the binding screen
            // opens and no data is loaded.
            if (BaseApplication.user.isBinding() == null || "null".equals(BaseApplication.user.isBinding())) {
                ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                return;
            }
            login_frst.setVisibility(View.GONE);
            xListView.setVisibility(View.VISIBLE);
            try {
                refrushSlidingMenu();
                // Every resume fetches the current page again, so returning to this screen reloads
                // it.
                initData(0, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a signed-in user, the login screen starts with FLAG_ACTIVITY_CLEAR_TOP and a
            // fade transition, then finishAll runs on the application and finishNormal runs on the
            // hosting activity.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            BaseApplication.finishAll(LoginActivity.class);
            ScreenSwitch.finishNormal(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support library Fragment's private mChildFragmentManager field to null by
            // reflection after detaching; if the field is missing or not writable, the error is
            // rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Waits two seconds on the main handler before reloading page 1, then saves the current
        // time in shared preferences under the activity's class name.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadMsg(0);
                //获取当前系统的时间存储起来，用于显示时间
                UtilSharedPreference.saveLong(context, context.getClass().getName(), System.currentTimeMillis());
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // After the same two-second delay, asks LoadMsg for the next page.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadMsg(1);
            }
        }, 2000);
    }

    protected void LoadMsg(int i) {
        try {
            // Both indicators are stopped first, before the request is even sent.
            xListView.stopRefresh();
            xListView.stopLoadMore();
            switch (i) {
                case 0://刷新
                    page = 1;
                    initData(0, page);
                    break;
                case 1://加载
                    // Load-more bumps the page before the request, for example from 1 to 2, so
                    // jumpPage 2 is sent.
                    page++;
                    initData(1, page);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // isLogin is not assigned in this class, so it keeps its default false and a tap
                // opens the binding screen.
                if (isLogin) {
                    ScreenSwitch.startActivity(context, LoginActivity.class, null);
                } else {
                    ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
                }
                break;
            default:
                break;
        }
    }


}
