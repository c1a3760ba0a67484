/*
 * Logs a user in by posting the account and password as JSON, showing a progress dialog while the
 * request runs, and parsing the reply on a background thread. The request starts from requestData
 * or requestLogin. The shared callback listener shows the dialog when the request starts and
 * dismisses it on failure. On success it passes the raw text to LoginResponseTask, which stores
 * the user when the code matches the success constant and then calls response on the UI thread.
 * response either broadcasts and opens the main screen, or toasts the server's error message.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.User;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.SwitchModule;
import com.utils.ToastUtils;
import com.utils.UtilSharedPreference;
import com.utils.interfaces.IModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel implements IModel<HttpJsonObjectParseResult<User>> {
    private static final String TAG = "LoginModel";
    public Context mContext;
    private Dialog dialog;
    /**
     * Filled only by requestData and read by saveData, which copies it onto the parsed user;
     * calling requestLogin directly leaves it unset.
     */
    private String mPasswd;

    public LoginModel() {

    }

    /**
     * The context is used for posting, toasts, dialogs, preferences and broadcasts; the
     * no-argument constructor leaves it null.
     */
    public LoginModel(Context context) {
        mContext = context;
    }

    @Override
    public void initDataFromDB() {

    }

    @Override
    public void requestData(String... s) {
        // Expects the account first and the password second; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String account = s[0];
        mPasswd = s[1];
        requestLogin(account, mPasswd);
    }

    public void requestLogin(String account, String passwd) {
        // If either value is null or empty, nothing is sent and only a toast is shown.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
                jsonObject.put("passwd", passwd);
                NetWorkUtils.postToService(mContext, "https://www.vendor.example/client/ac-login", jsonObject.toString(), null, null, mLoginCallBackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(mContext, "账号密码不能为空！");
        }
    }

    public NetWorkUtils.RequestCallBackListener mLoginCallBackListener = new NetWorkUtils.RequestCallBackListener() {
        @Override
        public void onStart(long time) {
            onRequestStart();
        }

        @Override
        public void onLoading(int total, int current, long fileCount) {

        }

        @Override
        public void onSuccess(String s) {
            LogUtils.v(TAG, "mLoginCallBackListener.onSuccess() result = " + s);
            // Moves parsing and saving off the UI thread; the task's onPostExecute returns to it
            // for the dialog and navigation.
            new LoginResponseTask(){}.execute(s);
        }

        @Override
        public void onCancelled(Exception e) {

        }

        @Override
        public void onFailure(Exception e, String s) {
            onRequestFailed(e);
        }
    };

    public void onRequestStart() {
        // Shows the existing dialog again if it is hidden; otherwise builds a new progress dialog
        // through MyDialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            dialog = MyDialog.getInstance().setMessageProgressDialog(mContext, "正在登录...");
            dialog.show();
        }
    }

    public void onRequestFailed(Exception e) {
        LogUtils.v(TAG, "mLoginCallBackListener.onFailure() e = " + e.toString());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 解析返回的结果
     */

    public class LoginResponseTask extends AsyncTask<String, Float, HttpJsonObjectParseResult<User>> {

        /**
         * The result starts as an empty object, so a JSONException still returns a non-null value.
         * It becomes null only if the parser returns null, in which case onPostExecute skips
         * response.
         */
        @Override
        protected HttpJsonObjectParseResult<User> doInBackground(String... params) {
            //请求结果
            String s = params[0];
            HttpJsonObjectParseResult<User> result = new HttpJsonObjectParseResult<>();

            try {
                result = JsonParser.getLoginMessage(s);
                if (result != null) {
                    String result_code = result.getResultCode();
                    if (Constants.REQUEST_SUCCESS_CODE.equals(result_code)) {
                        saveData(result);
                    }
                }
            } catch (JSONException e) {

                LogUtils.e(TAG, "LoginResponseTask.doInBackground() 返回的数据解析出问题");
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<User> result) {
            if (result != null) {
                response(result);
            }
            // The dialog is dismissed whether or not a result arrived.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void response(HttpJsonObjectParseResult<User> result) {
        String result_code = result.getResultCode();
        String err_msg = result.getErrorMsg();
        // Only the code "00" leads to the broadcast and the main screen; any other code shows the
        // error message from the result.
        if ("00".equals(result_code)) {
            mContext.sendBroadcast(new Intent("com.login.ok.baseApplication"));
            SwitchModule.showMainActivity((Activity)mContext, null, true);
        } else {
            ToastUtils.showShort(mContext, err_msg);
        }
    }

    @Override
    public void saveData(HttpJsonObjectParseResult<User> result) {
        // Replaces the application-wide user with the parsed data, then persists it together with
        // the logged-in flag.
        BaseApplication.user = result.getData();
        BaseApplication.user.setPasswd(mPasswd);
        UtilSharedPreference.setUser(mContext, BaseApplication.user);
        UtilSharedPreference.saveBoolean(mContext, "is_logined", true);//保存登录状态
    }

}
