/*
 * Shows the user's trips in a pull-to-refresh list, first from rows cached in the local database
 * and then page by page from the server. The constructor wires views, listeners, adapter and
 * address lookup, fills the list from the database in reverse order, and loads the avatar.
 * onResume reloads the avatar and fetches page one. Each request posts the account id, page size
 * and mPage. requestMyTripsTask parses the reply and then does one of three things: updates the
 * adapter and advances mPage, opens BindingCourseActivity for the no-bind code, or toasts the
 * error. isLoading is cleared on every completion path and keeps a new request from starting while
 * one is running.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.MyTripsAdapters;
import com.base.BaseApplication;
import com.base.Constants;
import com.bean.MyTrips;
import com.db.IlinDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.R;
import com.zenmelia.TravelDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.UtilSharedPreference;
import com.view.CircleImageView;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MyTripsFragmentModel {
    private static final String TAG = "MyTripsFragmentModel";
    /**
     * Sent as pageLength with every request.
     */
    private static final int mPageCount = 10;
    private View mView;
    private PullToRefreshListView listview;
    private RelativeLayout list_and_header;
    private CircleImageView mImageHeader;//头像
    private MyTripsAdapters mMyTripsAdapters;//适配器
    private GetAddressFromLatLonModel mGetAddressFromLatLonModel;
    private Activity mActivity;
    private IlinDbHelper mIlinDbHelper;// 数据库帮助类
    /**
     * Set in onStart and cleared on failure, on cancel, or after parsing; while it is true,
     * requestTripsData returns without sending anything.
     */
    private boolean isLoading = false;
    /**
     * One-based page number sent as jumpPage. refresh resets it to 1, and it grows only after a
     * non-empty page is shown; for example, after pages 1 and 2 both return rows, it is 3.
     */
    private int mPage = 1;

    public MyTripsFragmentModel(Activity activity, View view) {
        mActivity = activity;
        mView = view;
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
        init();
    }

    /**
     * Order matters: the views must be found before initListView uses them, and the adapter it
     * creates must exist before initDataFromDB adds cached rows.
     */
    public void init() {
        findViewById();
        initListView();
        initDataFromDB();
        initImageHeader();
    }
    private void findViewById() {
        listview = (PullToRefreshListView) mView.findViewById(R.id.listview);
        list_and_header = (RelativeLayout) mView.findViewById(R.id.list_and_header);
        mImageHeader = (CircleImageView) mView.findViewById(R.id.head);//设置头像
    }

    private void initListView() {
        listview.setMode(PullToRefreshBase.Mode.BOTH);//设置可以下拉和上拉刷新
        listview.setOnRefreshListener(pullFreshListener2);//设置下拉刷新
        listview.setOnItemClickListener(mOnItemClickListener);
        listview.setOnScrollListener(onScrollListener);
        //初始化适配器
        mMyTripsAdapters = new MyTripsAdapters(mActivity);
        // The address lookup created next receives this adapter, so it has to be built after it.
        listview.setAdapter(mMyTripsAdapters);
        //初始化地理编码对象
        mGetAddressFromLatLonModel = new GetAddressFromLatLonModel(mActivity, mMyTripsAdapters);
    }



    private void initDataFromDB() {
        List<MyTrips> list = mIlinDbHelper.findAll(MyTrips.class);
        if (list != null && list.size() > 0) {
            LogUtils.v(TAG, "initDataFromDB() list = " + list.toString());
            // Reverses the list returned by findAll in place before it is added.
            Collections.reverse(list);
            // Uses the same false flag that response passes for the first server page.
            mMyTripsAdapters.addData(list, false);
        }
    }

    private void initImageHeader() {
        //显示头像
        if (BaseApplication.user != null) {
            ImageLoader.getInstance().displayImage(BaseApplication.user.getImageUrl(), mImageHeader);
        } else {
            // With no user held, the default head image is shown.
            mImageHeader.setImageResource(R.mipmap.head_def);
        }
    }

    public void onResume() {
        initImageHeader();
        // Every resume restarts paging from page one.
        refresh();
    }

    private void refresh() {
        mPage = 1;
        requestTripsData();
    }

    //下拉刷新
    PullToRefreshBase.OnRefreshListener2<ListView> pullFreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // refresh also sets mPage to 1 before requesting.
            mPage = 1;
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests whatever page mPage points to; after a successful non-empty load, that is
            // the next page.
            requestTripsData();
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include the refreshable ListView's header views, so these are
            // subtracted to get the adapter index; with one header, position 3 maps to item 2.
            int i = position - listview.getRefreshableView().getHeaderViewsCount();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MyTrips", mMyTripsAdapters.getItem(i));
            bundle.putString("type", "TravelDetailFragment");
            // The chosen trip travels as a Serializable extra under "MyTrips", with a "type"
            // string alongside it.
            ScreenSwitch.startActivity(mActivity, TravelDetailsActivity.class, bundle);
        }
    };

    /**
     * 请求服务器 历史行车记录数据
     */
    public void requestTripsData() {
        // A call made while a request is in progress is dropped, not queued.
        if (isLoading) {
            LogUtils.v(TAG, "requestTripsData() isLoading = "+isLoading);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            jsonObject.put("pageLength", mPageCount);
            // requestId is the current time in milliseconds.
            jsonObject.put("requestId", System.currentTimeMillis());
            jsonObject.put("jumpPage", mPage);

            NetWorkUtils.postToService(mActivity, "https://www.vendor.example/client/car-travel-list-s", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long time) {
                    isLoading = true;
                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onCancelled(Exception e) {
                    isLoading = false;
                    // Posting to the list runs onRefreshComplete on the UI thread.
                    listview.post(new Runnable() {
                        @Override
                        public void run() {
                            listview.onRefreshComplete();
                        }
                    });
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.v(TAG, "requestTripsData() onSuccess() result = " + s);
                    // Success does not clear isLoading here; the flag stays set until the task's
                    // onPostExecute.
                    new requestMyTripsTask().execute(s);
                }

                @Override
                public void onFailure(Exception e, String s) {
                    isLoading = false;
                    listview.post(new Runnable() {
                        @Override
                        public void run() {
                            listview.onRefreshComplete();
                        }
                    });
                    LogUtils.v(TAG, "requestTripsData() onFailure() s = " + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private class requestMyTripsTask extends AsyncTask<String, Float, HttpJsonObjectParseResult<MyTrips>> {

        @Override
        protected HttpJsonObjectParseResult<MyTrips> doInBackground(String... params) {
            String s = params[0];
            HttpJsonObjectParseResult<MyTrips> result = null;
            try {
                // Any exception is caught and leaves the result null, so onPostExecute then only
                // resets the loading state.
                result = JsonParser.getMyTripsListMessage(s);
                if (result != null) {
                    String result_code = result.getResultCode();
                    if ("00".equals(result_code)) {
                        save();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<MyTrips> result) {
            // The loading flag and the refresh indicator are reset for every outcome, including a
            // null result.
            isLoading = false;
            listview.onRefreshComplete();
            if (result != null) {
                String result_code = result.getResultCode();
                String err_msg = result.getErrorMsg();
                if ("00".equals(result_code)) {
                    response(result);
                } else if (Constants.NoBindCar.equals(result_code)) {
                    if (BaseApplication.user != null) {
                        BaseApplication.user.setIsBinding("null");
                        UtilSharedPreference.setUser(mActivity, BaseApplication.user);
                        ScreenSwitch.startActivity(mActivity, BindingCourseActivity.class, null);
                    }
                } else {
                    ToastUtils.showShort(mActivity, err_msg);
                }
            }
        }

        public void response(HttpJsonObjectParseResult<MyTrips> result) {
            List<MyTrips> list = result.getArrayList();
            if (list != null) {
                // Page 1 passes false and later pages pass true to addData.
                if (mPage>1) {
                    mMyTripsAdapters.addData(list, true);
                }else {
                    mMyTripsAdapters.addData(list, false);
                }
                // mPage advances and addresses are looked up only for a non-empty page. An empty
                // reply leaves mPage unchanged, so the next pull-up asks for the same page again.
                if (list.size() > 0) {
                    mPage++;
                    mGetAddressFromLatLonModel.getAddress(list);

                }
            }
        }

        public void save() {

        }
    }
}
