/*
 * Drives a pull-to-refresh list of car health records. The cached records are shown from the
 * database, and pages of 15 are then requested from a server by account id and page number. Each
 * reply is parsed off the main thread; page 1 also replaces the whole cached table. Back on the
 * main thread the reply updates the adapter and advances the page, or it opens the binding screen
 * or shows the server's error text. The isLoading flag and the mNextPage counter are shared by the
 * lifecycle, pull, network and task callbacks, and they keep one request at a time and keep each
 * reply tied to its page.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.HealthHistoryAdapter;
import com.base.BaseApplication;
import com.base.Constants;
import com.bean.HealthHistory;
import com.db.IlinDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.UtilSharedPreference;

import java.util.List;

import org.json.JSONObject;

public class HealthHistoryFragmentModel extends BaseModel<HttpJsonObjectParseResult<HealthHistory>> implements View.OnClickListener {
    private static final String TAG = "HealthHistoryFragmentModel";
    private View mView;
    private Activity mActivity;
    private ImageView image_back;
    private PullToRefreshListView listview;

    /**
     * Created in setListenr, so initDataFromDB and response need setListenr to have run first.
     */
    private HealthHistoryAdapter mHealthHistoryAdapter;
    private IlinDbHelper mIlinDbHelper;
    /**
     * Sent as pageLength; a page with fewer rows does not stop later pull-up requests.
     */
    private static final int mPageCount = 15;
    /**
     * One-based page number for the next request. It is reset to 1 by onResume and by pull-down
     * when no request is in flight, and it advances only after a non-empty page arrives.
     */
    private int mNextPage = 1;
    /**
     * Set in the network onStart callback and cleared on failure, on cancel, or when the parse
     * task finishes; while it is true, requestHealthHistoryMsgs ignores new requests.
     */
    private boolean isLoading = false;

    public HealthHistoryFragmentModel(Activity mActivity, View mView) {
        this.mActivity = mActivity;
        this.mView = mView;
        mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request still in flight keeps its page, so its reply is not taken for page 1.
        if (!isLoading) mNextPage = 1;
        requestData();
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Must run before setListenr, which sets listeners on both views found here.
     */
    @Override
    protected void findViewById() {
        image_back = (ImageView) mView.findViewById(R.id.image_back);
        listview = (PullToRefreshListView) mView.findViewById(R.id.listview);
    }

    @Override
    protected void setListenr() {
        image_back.setOnClickListener(this);

        mHealthHistoryAdapter = new HealthHistoryAdapter(mActivity);
        // BOTH lets the list be pulled down, which restarts from page 1, and pulled up, which asks
        // for mNextPage.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(pullFreshListener);
        listview.setOnScrollListener(null);
        listview.setAdapter(mHealthHistoryAdapter);
    }

    PullToRefreshBase.OnRefreshListener2<ListView> pullFreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            if (!isLoading) mNextPage = 1;
            requestData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            requestData();
        }
    };

    @Override
    public void initDataFromDB() {
        // Passes false to addData, the same flag a page-1 reply uses.
        List<HealthHistory> healthHistories = mIlinDbHelper.findAll(HealthHistory.class);
        mHealthHistoryAdapter.addData(healthHistories, false);
    }

    @Override
    public void requestData(String... args) {
        requestHealthHistoryMsgs();
    }

    @Override
    public void response(HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult) {
        String resultCode = healthHistoryHttpJsonObjectParseResult.getResultCode();
        String errorMsg = healthHistoryHttpJsonObjectParseResult.getErrorMsg();
        // Worked run: page 1 returns 15 rows, addData gets false and mNextPage becomes 2; a
        // pull-up sends jumpPage 2 and the 15 rows go in with true, giving 3; an empty page keeps
        // 3, so the next pull-up asks for page 3 again.
        if (Constants.REQUEST_SUCCESS_CODE.equals(resultCode)) {
            List<HealthHistory> results = healthHistoryHttpJsonObjectParseResult.getArrayList();
            if (results != null) {
                if (mNextPage > 1) {
                    mHealthHistoryAdapter.addData(results, true);
                } else {
                    mHealthHistoryAdapter.addData(results, false);
                }
                if (results.size() > 0)
                    mNextPage++;
            }
        } else if (Constants.NoBindCar.equals(resultCode)) {
            UtilSharedPreference.setUserNoBind(mActivity);
            ScreenSwitch.startActivity(mActivity, BindingCourseActivity.class, null);
        } else
            ToastUtils.showShort(mActivity, errorMsg);
    }

    @Override
    public void saveData(HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult) {
        // Clears every stored record before saving, so the cache holds only the latest first page;
        // a null list leaves the table empty.
        mIlinDbHelper.delete(HealthHistory.class);
        List<HealthHistory> healthHistories = healthHistoryHttpJsonObjectParseResult.getArrayList();
        if (healthHistories != null)
            mIlinDbHelper.save(healthHistories);
    }

    /**
     * Parses the raw reply off the main thread, then hands it to response on the main thread.
     */
    private class RequestHealthHistoryMsgsTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<HealthHistory>> {
        @Override
        protected HttpJsonObjectParseResult<HealthHistory> doInBackground(String... strings) {
            String result = strings[0];
            HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult = JsonParser.getCarHealthHistoryMessages(result);
            if (healthHistoryHttpJsonObjectParseResult != null && Constants.REQUEST_SUCCESS_CODE.equals(healthHistoryHttpJsonObjectParseResult.getResultCode()))
                if (mNextPage == 1) {
                    saveData(healthHistoryHttpJsonObjectParseResult);
                }
            return healthHistoryHttpJsonObjectParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult) {
            // Cleared before response so a request started from response, or the next pull, is not
            // refused; onRefreshComplete ends the pull indicator on either outcome.
            isLoading = false;
            listview.onRefreshComplete();
            if (healthHistoryHttpJsonObjectParseResult != null) {
                response(healthHistoryHttpJsonObjectParseResult);
            } else {
                LogUtils.e(TAG, "RequestHealthHistoryMsgsTask healthHistoryHttpJsonObjectParseResult == null");
            }
        }
    }

    /**
     * While a request is in flight, a call is only logged, so a pull during loading just sets off
     * the indicator, which the running request's completion clears.
     */
    private void requestHealthHistoryMsgs() {
        if (isLoading) {
            LogUtils.v(TAG, "requestHealthHistoryMsgs isLoading == true");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
                jsonObject.put("pageLength", mPageCount);
                // jumpPage is the current mNextPage; it is read when the request is built and is
                // not tied to the reply later.
                jsonObject.put("jumpPage", mNextPage);
                NetWorkUtils.postToService(mActivity, "http://www.carservice.example/client/car-exam-list", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                    @Override
                    public void onLoading(int t, int current, long speed) {

                    }

                    @Override
                    public void onSuccess(String t) {
                        LogUtils.v(TAG, "requestHealthHistoryMsgs() onSuccess() result = " + t);
                        // Trimmed text is parsed in a new task; isLoading stays true until that
                        // task's onPostExecute.
                        new RequestHealthHistoryMsgsTask().execute(t.trim());
                    }

                    @Override
                    public void onFailure(Exception e, String strMsg) {
                        LogUtils.e(TAG, "requestHealthHistoryMsgs() onFailure e = " + e + " s = " + strMsg);
                        isLoading = false;
                        // View.post runs onRefreshComplete on the UI thread whatever thread
                        // reports the failure.
                        listview.post(new Runnable() {
                            @Override
                            public void run() {
                                listview.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onStart(long current) {
                        isLoading = true;
                    }

                    @Override
                    public void onCancelled(Exception e) {
                        LogUtils.e(TAG, "requestHealthHistoryMsgs() onCancelled e = " + e);
                        isLoading = false;
                        listview.post(new Runnable() {
                            @Override
                            public void run() {
                                listview.onRefreshComplete();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image closes the hosting activity.
            case R.id.image_back:
                mActivity.finish();
                break;
        }
    }
}
