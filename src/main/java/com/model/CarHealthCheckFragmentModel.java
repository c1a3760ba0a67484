/*
 * Runs a car health-check screen. It either asks the server to start a new exam or, once an exam
 * id is known, fetches and shows that exam's result, with progress shown on a button and a
 * spinning image. initDataFromDB picks the path, and requestReCheckCar leads to
 * RequestCheckCarTask, which stamps "car_test_time" and enters CHECKING, starting a 60-second
 * countdown. A push handled by accepteBaiDuMessage supplies the exam id and calls requestData
 * again, which then goes through requstCheckCarInfoById to RequestCarCheckInfoTask, where rows are
 * saved and revealed one by one. mChekcID, mLeftSecond, mScore, mBtnOkRunnable and the
 * "car_test_time" preference are shared across these steps, and most button, spinner and timer
 * changes go through setBtnOKState.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.HealthCheckAdapter;
import com.base.BaseApplication;
import com.base.Constants;
import com.bean.CarHealthBean;
import com.bean.HealthHistory;
import com.db.IlinDbHelper;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Server results are handled by the inner tasks' own save and response methods, so the saveData
 * and response overrides inherited from the base do nothing here.
 */
public class CarHealthCheckFragmentModel extends BaseModel<HttpJsonObjectParseResult<HealthHistory>> implements View.OnClickListener, BaseApplication.MessageAccepteListener {
    /**
     * Bundle key for the exam id; when saved state holds it, the screen fetches that exam instead
     * of starting a new one.
     */
    public static final String CHECK_ID = "check_id";
    private static final String TAG = CarHealthCheckFragmentModel.class.getSimpleName();
    private Activity mActivity;

    private TextView tv_score;
    private ImageView image_back;
    private ImageView image_load;
    private ListView listView;
    private Button btn_ok;
    private View mView;

    private HealthCheckAdapter mHealthCheckAdapter;
    /**
     * Decremented once per second by the countdown; initDataFromDB may lower it so that a check
     * already in progress resumes with the time it has left.
     */
    private int mLeftSecond = 60;//剩余的时间
    /**
     * Running total shown in tv_score: it starts at 100 and each revealed row adds its score, so
     * rows scoring -5 and -10 show 95 and then 85.
     */
    private int mScore = 100;//体检分数
    /**
     * Empty means no exam id is known yet. It is filled from saved state or from a push, and its
     * emptiness decides which request requestData sends.
     */
    private String mChekcID;

    /**
     * Kept so that later states can remove the pending countdown tick from btn_ok's queue.
     */
    private Runnable mBtnOkRunnable;//体检倒计时
    private IlinDbHelper mIlinDbHelper;


    /**
     * ORDERING, CHECKING and CHECK_FINISH_GETING_CHECK_INFO keep the spinner running. Every other
     * state ends the flow: it cancels the countdown, stops the spinner, restores the button
     * listener and resets "car_test_time" to 0. CHECK_FINISH_GETING_CHECK_INFO cancels the
     * countdown too, since the push it waited for has come.
     */
    private enum BtnOkState {
        ORDERING,//发送指令中
        CHECKING,//体检中
        CHECK_FINISH_GETING_CHECK_INFO,//获取体检信息
        FINISH,//体检完成
        CAR_STALL,//熄火状态
        NET_ERO,//网络错误
        NO_PUSH_MSG//无推送返回

    }

    public CarHealthCheckFragmentModel(Activity mActivity, View mView, Bundle savedInstanceState) {
        this.mActivity = mActivity;
        this.mView = mView;
        // savedInstanceState is null on first creation, which leaves mChekcID unset and leads to a
        // new exam request.
        if (savedInstanceState != null) {
            mChekcID = savedInstanceState.getString(CHECK_ID);
        }
        mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    protected void findViewById() {
        image_back = (ImageView) mView.findViewById(R.id.image_back);
        image_load = (ImageView) mView.findViewById(R.id.image_load);
        tv_score = (TextView) mView.findViewById(R.id.tv_score);
        listView = (ListView) mView.findViewById(R.id.listView);
        btn_ok = (Button) mView.findViewById(R.id.btn_ok);
    }

    @Override
    protected void setListenr() {
        image_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        mHealthCheckAdapter = new HealthCheckAdapter(mActivity);
        listView.setAdapter(mHealthCheckAdapter);
    }

    @Override
    public void initDataFromDB() {
        // With no exam id, a request stamped under 60 s ago resumes the countdown instead of
        // sending again. Terminal states reset the stamp to 0, which makes deltaTime huge, so a
        // fresh request is sent.
        if (TextUtils.isEmpty(mChekcID)) {
            long now = System.currentTimeMillis();
            long lastTime = UtilSharedPreference.getLongValue(mActivity, "car_test_time");
            long deltaTime = now - lastTime;
            if (deltaTime < 1000 * 60) {
                // For example, 25 000 ms since the request leaves 35.
                mLeftSecond = 60 - (int) (deltaTime / 1000);
                setBtnOKState(BtnOkState.CHECKING);
            } else {
                requestData();
            }
        } else {
            requestData();
        }
    }

    @Override
    public void requestData(String... params) {
        // Setting mChekcID in accepteBaiDuMessage before this call is what switches it from
        // starting an exam to fetching its details.
        if (TextUtils.isEmpty(mChekcID)) {
            requestReCheckCar();
        } else {
            requstCheckCarInfoById();
        }
    }


    @Override
    public void saveData(HttpJsonObjectParseResult<HealthHistory> result) {
    }

    @Override
    public void response(HttpJsonObjectParseResult<HealthHistory> result) {
    }

    /**
     * Copies the rows into pending so the caller's list is left untouched. Every 500 ms the
     * runnable moves the head row into mList, adds its score and hands the whole accumulated list
     * to the adapter. Three rows appear at 500, 1000 and 1500 ms. mScore is not reset here, so a
     * second call keeps adding to the earlier total.
     */
    private void doAnimationShowData(List<CarHealthBean> datas) {
        final List<CarHealthBean> pending = new ArrayList<CarHealthBean>();
        pending.addAll(datas);
        final List<CarHealthBean> mList = new ArrayList<CarHealthBean>();
        final int delay = 500;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (pending.size() > 0) {
                    CarHealthBean data = pending.get(0);
                    mScore = mScore + data.getScore();
                    tv_score.setText("" + mScore);
                    mList.add(data);
                    pending.remove(0);
                    mHealthCheckAdapter.addData(mList, false);
                    // Scrolls to the last row so that each newly added item stays in view.
                    listView.smoothScrollToPosition(listView.getCount() - 1);
                    listView.postDelayed(this, delay);
                } else {
                    // Once pending is empty nothing is posted again, which ends the chain.
                    listView.removeCallbacks(this);
                }

            }
        };
        listView.postDelayed(runnable, delay);
    }

    private void startRotate() {
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        // One turn every 800 ms; the linear interpolator keeps the speed even instead of easing in
        // and out.
        operatingAnim.setDuration(800);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        image_load.startAnimation(operatingAnim);
    }

    private void stopRotate() {
        image_load.clearAnimation();
    }


    private void startTimeOut() {

        // Removes any earlier countdown first so that two runnables never decrement mLeftSecond
        // together.
        if (mBtnOkRunnable != null) {
            btn_ok.removeCallbacks(mBtnOkRunnable);
        }
        mBtnOkRunnable = new Runnable() {

            @Override
            public void run() {
                // Starting from 60, the first tick, run at once through post, shows 59. After the
                // tick that shows 0, the next one ends the wait as NO_PUSH_MSG, about 60 s in all.
                if (mLeftSecond > 0) {
                    mLeftSecond--;
                    btn_ok.setBackgroundResource(R.drawable.car_health_load);
                    btn_ok.setText("正在检测,请稍等(" + mLeftSecond + ")");
                    // The click listener is cleared on every tick so that the button cannot close
                    // the screen while a check is running.
                    btn_ok.setOnClickListener(null);
                    btn_ok.postDelayed(this, 1000);
                } else {
                    setBtnOKState(BtnOkState.NO_PUSH_MSG);

                }
            }
        };
        btn_ok.post(mBtnOkRunnable);
    }


    private void setBtnOKState(BtnOkState state) {
        // ORDERING leaves the countdown and the listener alone; it only starts the spinner and
        // changes the label while the request is being sent.
        if (state == BtnOkState.ORDERING) {
            startRotate();
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("正在提交体检指令");
        } else if (state == BtnOkState.CHECKING) {
            startRotate();
            // The countdown bounds how long the screen waits for the push that carries the exam
            // id.
            startTimeOut();
        } else if (state == BtnOkState.CHECK_FINISH_GETING_CHECK_INFO) {
            if (mBtnOkRunnable != null) {
                btn_ok.removeCallbacks(mBtnOkRunnable);
            }
            startRotate();
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("正在获取体检信息");
        } else if (state == BtnOkState.FINISH) {
            if (mBtnOkRunnable != null) {
                btn_ok.removeCallbacks(mBtnOkRunnable);
            }
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("完成");
            stopRotate();
            // Restores the click handler, which finishes the activity on the next tap.
            btn_ok.setOnClickListener(CarHealthCheckFragmentModel.this);
            // Zeroing the stamp stops initDataFromDB from resuming a countdown on the next visit.
            UtilSharedPreference.saveLong(mActivity, "car_test_time", 0);
        } else if (state == BtnOkState.CAR_STALL) {
            if (mBtnOkRunnable != null) {
                btn_ok.removeCallbacks(mBtnOkRunnable);
            }
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("请在打火状态体检!");
            stopRotate();
            btn_ok.setOnClickListener(CarHealthCheckFragmentModel.this);
            UtilSharedPreference.saveLong(mActivity, "car_test_time", 0);
        } else if (state == BtnOkState.NET_ERO) {
            if (mBtnOkRunnable != null) {
                btn_ok.removeCallbacks(mBtnOkRunnable);
            }
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("网络错误,请检测网络!");
            stopRotate();
            btn_ok.setOnClickListener(CarHealthCheckFragmentModel.this);
            UtilSharedPreference.saveLong(mActivity, "car_test_time", 0);
        } else if (state == BtnOkState.NO_PUSH_MSG) {
            if (mBtnOkRunnable != null) {
                btn_ok.removeCallbacks(mBtnOkRunnable);
            }
            btn_ok.setBackgroundResource(R.drawable.car_health_ok);
            btn_ok.setText("无体检信息返回!");
            stopRotate();
            btn_ok.setOnClickListener(CarHealthCheckFragmentModel.this);
            UtilSharedPreference.saveLong(mActivity, "car_test_time", 0);
        }

    }


    /**
     * 请求车辆体检
     */
    private void requestReCheckCar() {
        // Any exception thrown while building or posting the request is only printed. No state is
        // set in that case, so the spinner never starts.
        JSONObject jsonObject = new JSONObject();

        String accountId = BaseApplication.getInstance().getCurrentUserAccountId();
        try {
            jsonObject.put("accountId", accountId);
            // The current time in milliseconds, as a string, tags this request.
            jsonObject.put("requestId", "" + System.currentTimeMillis());
            String url = "https://www.carclient.example/client/car-exam-r";
            NetWorkUtils.postToService(mActivity, url, jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long arg0) {
                    setBtnOKState(BtnOkState.ORDERING);
                }

                @Override
                public void onLoading(int arg0, int arg1, long arg2) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "requestReCheckCar() onSuccess() result = " + result);
                    // Parsing runs in an AsyncTask off the UI thread; its result comes back to the
                    // UI thread in onPostExecute.
                    new RequestCheckCarTask().execute(result);
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    // Failure and cancellation both end in the same network-error state.
                    setBtnOKState(BtnOkState.NET_ERO);
                    LogUtils.v(TAG, "requestReCheckCar() onFailure() error = " + error);
                }

                @Override
                public void onCancelled(Exception e) {
                    setBtnOKState(BtnOkState.NET_ERO);
                    LogUtils.v(TAG, "requestReCheckCar() onFailure() e = " + e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取体检详情
     */
    private void requstCheckCarInfoById() {
        // Sends nothing without an exam id, so this path can only follow saved state or a push.
        if (!TextUtils.isEmpty(mChekcID)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
                jsonObject.put("examId", mChekcID);
                String url = "https://www.carclient.example/client/car-exam";
                NetWorkUtils.postToService(mActivity, url, jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                    @Override
                    public void onStart(long arg0) {
                        // Entering this state cancels the countdown, because the awaited push has
                        // already arrived.
                        setBtnOKState(BtnOkState.CHECK_FINISH_GETING_CHECK_INFO);
                    }

                    @Override
                    public void onLoading(int arg0, int arg1, long arg2) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.v(TAG, "requstCheckCarInfoById() onSuccess() result = " + result);
                        new RequestCarCheckInfoTask().execute(result);
                    }

                    @Override
                    public void onFailure(Exception error, String msg) {
                        setBtnOKState(BtnOkState.NET_ERO);
                        LogUtils.e(TAG, "requstCheckCarInfoById() onFailure() error = " + error);
                    }

                    @Override
                    public void onCancelled(Exception e) {
                        setBtnOKState(BtnOkState.NET_ERO);
                        LogUtils.e(TAG, "requstCheckCarInfoById() onFailure() e = " + e);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void accepteMessage(int uri, long time, String result) {

    }

    @Override
    public void accepteBaiDuMessage(String result) {
        LogUtils.v(TAG, "accepteBaiDuMessage message = " + result);
        try {
            // Only pushes whose code is "004" and that carry a requestId are acted on. A
            // resultCode of "002" ends the flow as a stall; any other resultCode treats requestId
            // as the exam id to fetch. Parse errors are caught and printed.
            SimpleArrayMap<String, String> map = JsonParser.getBaiDuPushCarHealthMessage(result);
            String code = map.get("code");
            String requestId = map.get("requestId");
            String resultCode = map.get("resultCode");
            String errorMsg = map.get("errorMsg");
            if ("004".equals(code) && !TextUtils.isEmpty(requestId)) {
                if (resultCode.equals("002")) {
                    setBtnOKState(BtnOkState.CAR_STALL);
                } else {
                    // Must be set before requestData so that the call routes to the detail
                    // request.
                    this.mChekcID = requestId;
                    /**
                     * 收到推送,获取体检详情
                     */
                    requestData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image and the button both close the screen.
        switch (v.getId()) {
            case R.id.image_back:
                mActivity.finish();
                break;
            case R.id.btn_ok:
                mActivity.finish();
                break;
        }
    }


    /**
     * Parses the response to the exam-start request. The time stamp is written only when the
     * result code matches the success code, and a null parse result is shown as a network error.
     */
    private class RequestCheckCarTask extends AsyncTask<String, Void, HttpJsonObjectParseResult> {

        @Override
        protected HttpJsonObjectParseResult doInBackground(String... params) {
            String result = params[0];
            HttpJsonObjectParseResult parseResult = JsonParser.baseParseResult(result);
            if (parseResult != null && Constants.REQUEST_SUCCESS_CODE.equals(parseResult.getResultCode())) {
                save(parseResult);
            }
            return parseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult result) {
            if (result != null) {
                response(result);
            } else {
                setBtnOKState(BtnOkState.NET_ERO);
            }
        }

        private void save(HttpJsonObjectParseResult result) {
            // initDataFromDB reads this stamp to decide whether to resume the countdown.
            UtilSharedPreference.saveLong(mActivity, "car_test_time", System.currentTimeMillis());
        }

        private void response(HttpJsonObjectParseResult result) {
            String code = result.getResultCode();
            String errorMsg = result.getErrorMsg();
            if (Constants.REQUEST_SUCCESS_CODE.equals(code)) {
                // A successful start only means the request was accepted. The countdown then waits
                // for the push.
                setBtnOKState(BtnOkState.CHECKING);
            } else {
                ToastUtils.showShort(mActivity, errorMsg);
                // On a rejected request the server message is toasted and FINISH ends the flow,
                // also clearing the stamp.
                setBtnOKState(BtnOkState.FINISH);
            }
        }
    }


    /**
     * Parses the exam detail in the background, saves the history record when the code matches the
     * success code, then shows the rows on the UI thread.
     */
    private class RequestCarCheckInfoTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<HealthHistory>> {

        @Override
        protected HttpJsonObjectParseResult<HealthHistory> doInBackground(String... params) {
            String result = params[0];
            HttpJsonObjectParseResult<HealthHistory> parseResult = JsonParser.getCarHealthDetail(result);
            if (parseResult != null && Constants.REQUEST_SUCCESS_CODE.equals(parseResult.getResultCode())) {
                save(parseResult);
            }
            return parseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<HealthHistory> result) {
            if (result != null) {
                response(result);
            } else {
                setBtnOKState(BtnOkState.NET_ERO);
            }
        }

        private void save(HttpJsonObjectParseResult<HealthHistory> result) {
            HealthHistory historyRecord = result.getData();
            // A success code with no data saves nothing.
            if (historyRecord != null) {
                Tools.saveCarTestHistory(mActivity, historyRecord);
            }
        }

        private void response(HttpJsonObjectParseResult<HealthHistory> result) {
            String code = result.getResultCode();
            String errorMsg = result.getErrorMsg();
            if (Constants.REQUEST_SUCCESS_CODE.equals(code)) {
                HealthHistory data = result.getData();
                // A missing record or list just skips the animation; the flow still finishes
                // below.
                List<CarHealthBean> datas = data != null ? data.getList() : null;
                if (datas != null) {
                    doAnimationShowData(datas);
                }

            } else {
                ToastUtils.showShort(mActivity, errorMsg);
            }
            // Runs whatever the code is. It stops the spinner at once, while the rows go on
            // appearing at 500 ms intervals afterwards.
            setBtnOKState(BtnOkState.FINISH);
        }
    }
}
