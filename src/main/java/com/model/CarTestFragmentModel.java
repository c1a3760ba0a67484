/*
 * Shows a car's latest health-check result on a screen and links to the check, history and
 * fault-clearing screens. Each onResume posts a request for one record; the response is parsed and
 * written to the local database on a background thread, then drawn on the UI thread. The score
 * counts up on tv_score while a frame animation plays. initDataFromDB shows the stored first
 * record without any count-up. The isLoading flag and the start counter are state shared between
 * the network callbacks, the background task and the posted runnables.
 */
package com.model;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.HealthHistory;
import com.db.IlinDbHelper;
import com.zenmelia.CarHealthCheckUpsActivity;
import com.zenmelia.CarMachineClearFault;
import com.zenmelia.HealthHistoryActivity;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons and the trouble-count row, and is typed by the parse
 * result that saveData and response receive.
 */
public class CarTestFragmentModel extends BaseModel<HttpJsonObjectParseResult<HealthHistory>> implements View.OnClickListener {
    private static final String TAG = "CarTestFragmentModel";

    /**
     * 是否正在请求数据
     */
    private boolean isLoading = false;

    /**
     * Used as the context for the network call, screen switches and toasts.
     */
    private Activity mActivity;
    private View mView;
    /**
     * Obtained with the application object rather than the activity.
     */
    private IlinDbHelper mIlinDbHelper;


    private TextView tv_score;
    private TextView tv_year;
    private TextView tv_time;

    private LinearLayout trouble_count_container;
    private ScrollView scrollView;
    private LinearLayout no_trouble_container;
    private TextView tv_trouble_count;
    private Button btn_test;
    private Button btn_history;
    private ImageView image_load;
    private AnimationDrawable operatingAnim;

    /**
     * Kept so a new count-up can cancel the one still pending on tv_score.
     */
    private Runnable mShowScoreRunnable = null;
    /**
     * Current displayed count, shared across ticks and reset to 0 only when a count-up reaches its
     * target.
     */
    private int start = 0;

    public CarTestFragmentModel(Activity activity, View view) {
        mActivity = activity;
        mView = view;
        mIlinDbHelper=IlinDbHelper.getInstance(activity.getApplication());
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen asks the server again; the isLoading guard drops the call if
        // one is still in flight.
        requestData();
    }

    @Override
    protected void findViewById() {
        scrollView = (ScrollView) mView.findViewById(R.id.scrollView);
        image_load = (ImageView) mView.findViewById(R.id.image_load);
        tv_score = (TextView) mView.findViewById(R.id.tv_score);
        tv_year = (TextView) mView.findViewById(R.id.tv_year);
        tv_time = (TextView) mView.findViewById(R.id.tv_time);
        trouble_count_container = (LinearLayout) mView.findViewById(R.id.trouble_count_container);
        no_trouble_container = (LinearLayout) mView.findViewById(R.id.no_trouble_container);
        tv_trouble_count = (TextView) mView.findViewById(R.id.tv_trouble_count);

        btn_test = (Button) mView.findViewById(R.id.btn_test);
        btn_history = (Button) mView.findViewById(R.id.btn_history);
    }

    @Override
    protected void setListenr() {
        trouble_count_container.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        // Posting defers the scroll until the view has been laid out, when its content height is
        // known.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void initDataFromDB() {
        // Fills the views from the stored record so something shows before the network replies.
        HealthHistory healthHistory=mIlinDbHelper.queryFirst(HealthHistory.class);
        if(healthHistory != null){
            showHealthCheckScoreToView(healthHistory);
            // Sets the final score straight away, with no animation.
            tv_score.setText("" + healthHistory.getScore());
        }
    }

    /**
     * Null-safe. A zero problem count shows the no-trouble panel; otherwise the count row shows
     * the number. Any parse failure is only printed, after visibility has already been updated.
     */
    private void showHealthCheckScoreToView(HealthHistory healthHistory) {
        try {
            if (healthHistory != null) {
                if (healthHistory.getProblems() == 0) {
                    trouble_count_container.setVisibility(View.GONE);
                    no_trouble_container.setVisibility(View.VISIBLE);
                } else {
                    trouble_count_container.setVisibility(View.VISIBLE);
                    no_trouble_container.setVisibility(View.GONE);
                    tv_trouble_count.setText("" + healthHistory.getProblems());
                }

                String timeStr =healthHistory.getTime();
                if (!TextUtils.isEmpty(timeStr)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
                    // The stored time must be epoch milliseconds as text; a non-numeric value
                    // throws NumberFormatException and leaves the date labels unchanged.
                    Date date=new Date(Long.parseLong(timeStr));
                    String str = formatter.format(date);
                    // The hyphen in the pattern splits the output into a date part for tv_year and
                    // a clock part for tv_time.
                    String[] mStr = str.split("-");
                    tv_year.setText(mStr[0]);
                    tv_time.setText(mStr[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startImageLoadRotate() {
        image_load.clearAnimation();
        // The cast below needs this resource to be an animation list, or it throws
        // ClassCastException.
        image_load.setImageResource(R.drawable.image_load);
        operatingAnim = ((AnimationDrawable) image_load.getDrawable());
        operatingAnim.start();
    }

    private void stopImageLoadRotate() {
        image_load.clearAnimation();
        if (operatingAnim != null) {
            operatingAnim.stop();
        }
    }

    private void initProgress(final int score) {
        // Cancels a pending tick so two runnables never advance the shared start counter together.
        if (mShowScoreRunnable != null) {
            tv_score.removeCallbacks(mShowScoreRunnable);
        }

        mShowScoreRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the value before the step, so the first tick, 100 ms in, displays 0.
                tv_score.setText("" + start);
                // Each tick adds score divided by a value in [5, 10), plus 1 so that a score
                // below 5 still advances, so roughly 5 to 10 ticks at 500 ms each. For score 80
                // the step lies in (9, 17]; the compound assignment truncates the sum back to int.
                start += score / (5 * (Math.random() + 1)) + 1;
                // Overshooting ends the run. With score 0, the first tick shows 0, start becomes
                // 1, and the exact score 0 is shown again before the animation stops.
                if (start > score) {
                    tv_score.setText("" + score);
                    start = 0;
                    stopImageLoadRotate();
                } else {
                    tv_score.postDelayed(this, 500);
                }
            }
        };
        tv_score.postDelayed(mShowScoreRunnable, 100);
    }

    /**
     * 向服务器请求车辆的检测结果
     */
    private void requestLatestCarHealthCheckMsg() {
        // Drops repeat calls while a request is in flight.
        if (isLoading) {
            LogUtils.v(TAG, "requestHealthHistoryMsgs isLoading == true");
            return;
        }

        try {
            JSONObject postJson = new JSONObject();
            postJson.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            // A page length of 1 on page 1 asks for a single record, which the rest of the code
            // treats as the latest.
            postJson.put("pageLength", 1);
            postJson.put("jumpPage", 1);
            NetWorkUtils.postToService(mActivity, "https://www.carservice.example/client/car-exam-list",
                    postJson.toString(), null, null,
                    new NetWorkUtils.RequestCallBackListener() {

                        @Override
                        public void onStart(long count) {
                            // Set in onStart, not before the post, so the flag only covers the
                            // time after the network layer starts.
                            isLoading = true;
                        }

                        @Override
                        public void onLoading(int percent, int position,
                                              long count) {
                        }

                        @Override
                        public void onSuccess(String result) {
                            LogUtils.v(TAG, "requestHealthHistoryMsgs() onSuccess() result = " + result);
                            RequestLatestHealthCheckTask task = new RequestLatestHealthCheckTask();
                            // Parsing and the database write move off the UI thread. isLoading
                            // stays true until the task's onPostExecute.
                            task.execute(result.trim());
                        }

                        @Override
                        public void onCancelled(Exception e) {
                            LogUtils.e(TAG, "requestHealthHistoryMsgs() onCancelled e = " + e);
                            // Clearing the flag on cancel or failure lets the next onResume retry.
                            isLoading = false;
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {
                            LogUtils.e(TAG, "requestHealthHistoryMsgs() onFailure e = " + e + " s = " + msg);
                            isLoading = false;
                        }
                    });
        } catch (Exception e) {
            // Catches the JSONException that put can throw while building the body.
            e.printStackTrace();
        }
    }

    @Override
    public void requestData(String... params) {
        requestLatestCarHealthCheckMsg();
    }

    @Override
    public void saveData(HttpJsonObjectParseResult<HealthHistory> result) {
        // Runs inside doInBackground, so it is off the UI thread.
        List<HealthHistory> mList=mIlinDbHelper.findAll(HealthHistory.class);
        List<HealthHistory> mList2=result.getArrayList();
        if (mList2!=null&&mList2.size()>0) {
            if(mList!=null&&mList.size()>0){
                // Only a new newest id changes storage. A matching id writes nothing, so repeated
                // refreshes do not duplicate rows.
                if(!mList.get(0).getId().equals(mList2.get(0).getId())){
                    mList.add(0,mList2.get(0));
                    // All rows are deleted and the whole list saved again so the new record sits
                    // at index 0 of what is written.
                    mIlinDbHelper.delete(HealthHistory.class);
                    mIlinDbHelper.save(mList);
                }
            }else{
                // An empty table gets just the one record from the server.
                List<HealthHistory> mNewList=new ArrayList<HealthHistory>();
                mNewList.add(mList2.get(0));
                mIlinDbHelper.save(mNewList);
            }
        }
    }

    @Override
    public void response(HttpJsonObjectParseResult<HealthHistory> result) {
        String errorMsg = result.getErrorMsg();
                // A non-success code shows the server's error text as a toast. A success with an
                // empty list changes nothing on screen.
                if (Constants.REQUEST_SUCCESS_CODE.equals(result.getResultCode())) {
                    List<HealthHistory> histories = result.getArrayList();
                    if (histories != null && histories.size() > 0) {
                        HealthHistory healthHistory = histories.get(0);
                        showHealthCheckScoreToView(healthHistory);

                        if (healthHistory != null) {
                            // The animation is stopped by the count-up runnable once it reaches
                            // the score.
                            startImageLoadRotate();
                            initProgress(healthHistory.getScore());
                        }
                    }
                } else {
                    ToastUtils.showShort(mActivity, errorMsg);
                }
    }

    @Override
    public void onClick(View v) {
        // Each view opens one screen without extras; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_test:
                ScreenSwitch.startActivity(mActivity, CarHealthCheckUpsActivity.class, null);
                break;

            case R.id.btn_history:
                ScreenSwitch.startActivity(mActivity, HealthHistoryActivity.class, null);
                break;

            case R.id.trouble_count_container:
                ScreenSwitch.startActivity(mActivity, CarMachineClearFault.class, null);
                break;
        }
    }


    /**
     * Parses the raw response and saves it in the background, then hands the result to response on
     * the UI thread.
     */
    private class RequestLatestHealthCheckTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<HealthHistory>> {
        @Override
        protected HttpJsonObjectParseResult<HealthHistory> doInBackground(String... params) {
            String response = params[0];
            HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult = JsonParser.getCarHealthHistoryMessages(response);

            // Only successful results reach the database; failed ones are still returned so
            // response can show their error.
            if (healthHistoryHttpJsonObjectParseResult != null && Constants.REQUEST_SUCCESS_CODE.equals(healthHistoryHttpJsonObjectParseResult.getResultCode())) {
                saveData(healthHistoryHttpJsonObjectParseResult);
            }
            return healthHistoryHttpJsonObjectParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<HealthHistory> healthHistoryHttpJsonObjectParseResult) {
            // Cleared here, after the save, so a new request cannot start while this one is being
            // written.
            isLoading = false;
            if (healthHistoryHttpJsonObjectParseResult != null) {
                response(healthHistoryHttpJsonObjectParseResult);
            } else {
                LogUtils.e(TAG, "RequestHealthHistoryMsgsTask healthHistoryHttpJsonObjectParseResult == null");
            }
        }
    }
}
