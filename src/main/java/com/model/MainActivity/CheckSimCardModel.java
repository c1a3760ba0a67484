/*
 * Asks a remote service for the SIM card info of the signed-in account, stores the latest answer
 * in the local database and then refreshes the sliding menu. requestData posts the request, and
 * the network callback hands the reply to RequestSIMCardInfoTask. That task parses and saves it on
 * a background thread, and its onPostExecute calls response on the main thread. The isCheckingSIM
 * flag is shared across these steps so that only one check runs at a time.
 */
package com.model.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.SIMCardInfoBean;
import com.db.IlinDbHelper;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.Tools;
import com.utils.interfaces.IModel;

import org.json.JSONObject;

public class CheckSimCardModel implements IModel<HttpJsonObjectParseResult<SIMCardInfoBean>> {

    private static final String TAG = "CheckSimCardModel";

    /**
     * The single shared instance. The static fields below are replaced on every getInstance call
     * even when the instance is reused, so the latest caller's context and menu model are the ones
     * used.
     */
    private static CheckSimCardModel mCheckSimCardModelInstance;
    private static Context mContext;
    private static MainActivitySlidingModel mMainActivitySlidingModel;
    private static IlinDbHelper mIlinDbHelper;
    /**
     * True while a request or its parsing is in progress; it is set in onStart and cleared on
     * cancel, on failure, or in onPostExecute.
     */
    private boolean isCheckingSIM = false;

    public static CheckSimCardModel getInstance(Context context, MainActivitySlidingModel slidingModel) {
        mContext = context;
        mMainActivitySlidingModel = slidingModel;
        // The context must be an Activity, since it is cast to reach the application for the
        // database helper.
        mIlinDbHelper = IlinDbHelper.getInstance(((Activity) context).getApplication());
        if (mCheckSimCardModelInstance == null) {
            mCheckSimCardModelInstance = new CheckSimCardModel();
        }
        return mCheckSimCardModelInstance;
    }


    @Override
    public void initDataFromDB() {
    }

    @Override
    public void requestData(String... request) {
        // Drops the call while a check is already running, so repeated calls do not stack
        // requests.
        if (isCheckingSIM) {
            LogUtils.v(TAG, "requestCheckSim() isCheckingSIM = " + isCheckingSIM);
            return;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // If no user is signed in, this throws and the catch below swallows it, so no
                // request is sent and the flag stays false.
                jsonObject.put("accountId", BaseApplication.user.getAccountId());
                // The request id is the device IMEI with the current time in milliseconds
                // appended, e.g. an IMEI ending in 42 at time 1700 gives an id ending in 421700.
                String request_Id = Tools.getImei(mContext)
                        + System.currentTimeMillis();
                jsonObject.put("requestId", request_Id);

                NetWorkUtils.postToService(mContext, "https://www.service.example/app-client/a-sim-c",
                        jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                    @Override
                    public void onStart(long totalSize) {
                        isCheckingSIM = true;
                    }

                    @Override
                    public void onLoading(int loadType, int current, long currentSize) {

                    }

                    @Override
                    public void onCancelled(Exception e) {
                        isCheckingSIM = false;

                    }

                    @Override
                    public void onSuccess(String responseinfo) {
                        LogUtils.v(TAG, "requestCheckSim() onSuccess result = " + responseinfo);
                        // Parsing and saving move off the main thread, and the flag stays set
                        // until the task finishes.
                        new RequestSIMCardInfoTask().execute(responseinfo);
                    }

                    @Override
                    public void onFailure(Exception exception, String msg) {
                        isCheckingSIM = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void saveData(HttpJsonObjectParseResult<SIMCardInfoBean> modleResult) {
        SIMCardInfoBean mSimCardBean = modleResult.getData();
        // Deletes every stored row first, so the table holds only this result and queryFirst in
        // the sliding model reads it.
        mIlinDbHelper.delete(SIMCardInfoBean.class);
        mIlinDbHelper.save(mSimCardBean);
    }

    @Override
    public void response(HttpJsonObjectParseResult<SIMCardInfoBean> modleResult) {
        String resultCode = modleResult.getResultCode();
        // Only a success code refreshes the menu; any other code leaves it as it was.
        if (Constants.REQUEST_SUCCESS_CODE.equals(resultCode) && mMainActivitySlidingModel != null) {
            mMainActivitySlidingModel.refreshListViewData();
        }
    }

    protected class RequestSIMCardInfoTask extends AsyncTask<String, Float, HttpJsonObjectParseResult<SIMCardInfoBean>> {
        @Override
        protected HttpJsonObjectParseResult<SIMCardInfoBean> doInBackground(String... responseinfo) {
            String result = responseinfo[0].trim();

            HttpJsonObjectParseResult<SIMCardInfoBean> simResult = new HttpJsonObjectParseResult<>();
            try {
                // If parsing throws, the empty result created above is returned; if the parser
                // returns null, onPostExecute skips response.
                simResult = JsonParser.parseSimCardInfo(result.trim());
                // Only successful replies are saved, so a failed check keeps the previously stored
                // card info.
                if (simResult != null && Constants.REQUEST_SUCCESS_CODE.equals(simResult.getResultCode())) {
                    saveData(simResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return simResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<SIMCardInfoBean> simResult) {
            isCheckingSIM = false;
            if (simResult != null) {
                response(simResult);
            }
        }
    }

}
