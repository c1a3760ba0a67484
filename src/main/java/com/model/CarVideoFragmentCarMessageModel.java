/*
 * Shows a vehicle's condition on an existing view: a title built from the stored car name, an
 * engine fault label, and a battery voltage label with its state. On construction it binds the
 * text views and fills them from the newest CarMessages row in the local database, so cached
 * values appear before any network call. onResume refreshes the title and posts a request for
 * fresh data. A successful reply is parsed and saved on a background thread, then drawn on the UI
 * thread. accepteCarMessage re-reads the database without calling the server.
 */
package com.model;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.CarMessages;
import com.db.IlinDbHelper;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.UtilSharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车况信息页
 */
public class CarVideoFragmentCarMessageModel{
    private static final String TAG = "CarVideoFragmentCarMessageModel";
    private View mView;
    private Activity mActivity;
    private IlinDbHelper mIlinDbHelper;
    /**
     * Title view; its text is set again on every onResume from the car name preference.
     */
    private TextView car_condition;
    private TextView batteryVoltage_state;//电瓶电压状态
    private TextView batteryVoltage_value;//电瓶电压值
    /**
     * Despite its name, refreshView writes the engine fault state into this view, not a
     * temperature.
     */
    private TextView tv_engineCoolinTemperatur;//发动机故障状态

    public CarVideoFragmentCarMessageModel(Activity activity,View view) {
        mActivity = activity;
        mView = view;
        // The helper must be assigned before init(), because init reads the latest stored row
        // through it.
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
        init();
    }

    /**
     * Views are bound first so that initDataFromDB, which ends in refreshView, finds them
     * non-null.
     */
    private void init(){
        findViewById();
        setListener();
        initDataFromDB();
    }

    private void findViewById(){
        car_condition = (TextView)mView.findViewById(R.id.car_condition);
        batteryVoltage_state = (TextView)mView.findViewById(R.id.batteryVoltage_state);
        batteryVoltage_value = (TextView)mView.findViewById(R.id.batteryVoltage_value);
        tv_engineCoolinTemperatur = (TextView)mView.findViewById(R.id.tv_engineCoolinTemperatur);
    }

    private void setListener(){
    }

    private void initDataFromDB(){
        initCarMessageFromDB();
    }

    /**
     * The title is updated at once, but the other views only change after the request's reply has
     * been parsed and saved.
     */
    public void onResume() {
        initCarCondition();
        requestCarMsg();
    }

    /**
     * Only reads the database, so it shows whatever row was last saved, for example by
     * CarMsgResponseTask.
     */
    public void accepteCarMessage(){
        initCarMessageFromDB();
    }

    private void initCarCondition(){
        // With carName "A6" the title reads "A6 - 车况信息"; an empty or missing value falls back to
        // the bare label.
        String carName = UtilSharedPreference.getStringValue(mActivity,"carName");
        if(!TextUtils.isEmpty(carName)){
            car_condition.setText(carName+" - 车况信息");
        }else{
            car_condition.setText("车况信息");
        }
    }

    private void initCarMessageFromDB(){
        try {
            // With no stored row nothing is drawn and the views keep their layout text; any
            // exception is printed and swallowed.
            CarMessages car = mIlinDbHelper.findLatest(CarMessages.class);
            if(car!=null){
                refreshView(car);
                LogUtils.v("CarVideoFragment","initHistoryData car = "+car.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshView(CarMessages car){
        if(car!=null){
            try {
                // Zero means normal and any other value means abnormal. If intValue() throws on a
                // null code, the catch below skips the whole update and leaves all three views
                // unchanged.
                int engineFaultCode = car.getEngineFaultCode().intValue();
                if(engineFaultCode==0){
                    tv_engineCoolinTemperatur.setText("正常");
                    tv_engineCoolinTemperatur.setTextColor(Color.parseColor("#6CD2D0"));
                }else{
                    tv_engineCoolinTemperatur.setText("异常");
                    tv_engineCoolinTemperatur.setTextColor(Color.parseColor("#F66000"));
                }

                //车电瓶电压，不低于12.5V正常，否则异常
                float cellVol = car.getCellVol().floatValue();
                // The boundary counts as normal: 12.5 gives 正常 and 12.4 gives 异常. A failure at
                // this point comes after the engine label was already set.
                if(12.5>cellVol){
                    batteryVoltage_state.setText("异常");
                    batteryVoltage_state.setTextColor(Color.parseColor("#F66000"));
                }else{
                    batteryVoltage_state.setText("正常");
                    batteryVoltage_state.setTextColor(Color.parseColor("#6CD2D0"));
                }
                // Shows the raw value with a V suffix; 12.6 becomes "12.6V".
                batteryVoltage_value.setText(car.getCellVol()+"V");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void requestCarMsg(){
        try {
            JSONObject json = new JSONObject();
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            // The current time in milliseconds serves as requestId, so two calls in the same
            // millisecond carry the same id.
            json.put("requestId",System.currentTimeMillis());
            NetWorkUtils.postToService(mActivity, "https://www.vendor.example/app-client/car-condition-s", json.toString(),null,null, mRequestCarMsgListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onSuccess acts. Start, progress, cancel and failure are ignored, so after a failed
     * request the views keep their database values.
     */
    private NetWorkUtils.RequestCallBackListener mRequestCarMsgListener = new NetWorkUtils.RequestCallBackListener() {
        @Override
        public void onStart(long fileCount) {}

        @Override
        public void onLoading(int count, int current, long fileCount) {}

        @Override
        public void onSuccess(String result) {
            LogUtils.e(TAG,"mRequestCarMsgListener onSuccess result = "+result);
            // A new task is created for each reply, since an AsyncTask instance can run only once;
            // parsing and the database write stay off the UI thread.
            new CarMsgResponseTask().execute(result);
        }

        @Override
        public void onCancelled(Exception e) {}

        @Override
        public void onFailure(Exception e, String strMsg) {}
    };

    private class CarMsgResponseTask extends AsyncTask<String,Float,HttpJsonObjectParseResult<CarMessages>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpJsonObjectParseResult<CarMessages> doInBackground(String... params) {
            String response = params[0];
            HttpJsonObjectParseResult<CarMessages> httpJsonObjectParseResult = null;
            try {
                httpJsonObjectParseResult = JsonParser.getCarMessages(response.trim());
                if(httpJsonObjectParseResult!=null){
                    String resultCode =httpJsonObjectParseResult.getResultCode();
                    if("00".equals(resultCode)){
                        CarMessages car = httpJsonObjectParseResult.getData();
                        if(car!=null){
                            LogUtils.v(TAG,"onSuccess save car = "+car.toString());
                            saveData(car);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return httpJsonObjectParseResult;
        }

        protected void saveData(CarMessages car){
            mIlinDbHelper.save(car);
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<CarMessages> httpJsonObjectParseResult) {
            if(httpJsonObjectParseResult != null) {
                response(httpJsonObjectParseResult);
            }
        }

        /**
         * There are three outcomes. "00" draws the returned car. The Constants.NoBindCar code
         * marks the logged-in user as unbound with the string "null" and opens
         * BindingCourseActivity, doing nothing when no user is set. Any other code shows the
         * server's error message as a toast.
         */
        protected void response(HttpJsonObjectParseResult<CarMessages> httpJsonObjectParseResult) {
            String resultCode = httpJsonObjectParseResult.getResultCode();
            String errorMsg = httpJsonObjectParseResult.getErrorMsg();
            if("00".equals(resultCode)){
                CarMessages car = httpJsonObjectParseResult.getData();
                refreshView(car);
            }else if(Constants.NoBindCar.equals(resultCode)){
                if(BaseApplication.user!=null){
                    BaseApplication.user.setIsBinding("null");
                    ScreenSwitch.startActivity(mActivity, BindingCourseActivity.class,null);
                }
            }else{
                ToastUtils.showShort(mActivity,errorMsg);
            }
        }
    }
}
