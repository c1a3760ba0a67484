/*
 * Checks the server for a newer app build and, if one is offered, asks the user whether to
 * download it. One shared instance is kept, and each getInstance call replaces the static activity
 * that every later step uses for dialogs, toasts and preferences. requestData posts the request;
 * CheckUpdateTask parses the reply off the UI thread and hands it to response on the UI thread,
 * after which the activity reference is cleared. Agreeing in the dialog starts UpdateService with
 * the package URL.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.UpdateMsgBean;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.R;
import com.service.UpdateService;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.utils.interfaces.IModel;

import org.json.JSONObject;

public class UpdateVersionModel implements IModel<HttpJsonObjectParseResult<UpdateMsgBean>> {
    private static final String TAG = "UpdataVersionModel";
    private static UpdateVersionModel mUpdateVersionModelInstance;
    /**
     * Read by the instance, the callbacks and the task. It is replaced on every getInstance call
     * and cleared when the request fails, is cancelled or its reply has been handled.
     */
    private static Activity mActivity;

    public static UpdateVersionModel getInstance(Activity activity) {
        mActivity = activity;
        if(mUpdateVersionModelInstance == null) {
            mUpdateVersionModelInstance = new UpdateVersionModel();
        }
        return mUpdateVersionModelInstance;
    }

    @Override
    public void initDataFromDB() {

    }

    @Override
    public void requestData(String... strings) {
        try {
            // An account not marked as bound with 1 is sent to the binding screen, but the update
            // check is posted either way.
            if(BaseApplication.user != null) {
                if(!BaseApplication.user.isBinding().equals("1")) {
                    ScreenSwitch.startActivity(mActivity, BindingCourseActivity.class, null);
                }
            }

            // The update request carries an empty JSON object as its body.
            JSONObject json = new JSONObject();
            NetWorkUtils.postToService(mActivity, "http://www.cartrip.example/app-client/c-update", json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long l) {

                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "checkUpdata onSuccess() result = " + result);
                    new CheckUpdateTask().execute(result);
                }

                @Override
                public void onCancelled(Exception e) {
                    mActivity = null;
                }

                @Override
                public void onFailure(Exception e, String s) {
                    LogUtils.e(TAG, "checkUpdata failed, errorMsg = " + s);
                    mActivity = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveData(HttpJsonObjectParseResult<UpdateMsgBean> httpJsonObjectParseResult) {

    }

    /**
     * Runs on the UI thread after parsing. With the success code, a dialog appears only if a
     * package URL is present and is not the literal text null; otherwise nothing is shown.
     */
    @Override
    public void response(HttpJsonObjectParseResult<UpdateMsgBean> httpJsonObjectParseResult) {
        String resultCode = httpJsonObjectParseResult.getResultCode();
        String errorMsg = httpJsonObjectParseResult.getErrorMsg();
        if(Constants.REQUEST_SUCCESS_CODE.equals(resultCode)) {
            UpdateMsgBean updateMsgBean = httpJsonObjectParseResult.getData();
            String packageUrl = null;
            if(updateMsgBean != null) {
                packageUrl = updateMsgBean.getPackageUrl();
            }
            if(!TextUtils.isEmpty(packageUrl) && !"null".equals(packageUrl)) {
                showUpDataDialog("", packageUrl);
            }
        } else if("01".equals(resultCode)) {
            // The last time the 01 message was shown is kept in shared preferences; 24 * 60 * 60 *
            // 1000 = 86,400,000 ms must pass before it is shown again.
            long lasttime = UtilSharedPreference.getLongValue(mActivity, "check_update_time");
            long currenttime = System.currentTimeMillis();
            // show the message at most once a day
            if ((currenttime - lasttime) > 24 * 60 * 60 * 1000) {
                UtilSharedPreference.saveLong(mActivity, "check_update_time", System.currentTimeMillis());
                ToastUtils.showShort(mActivity, errorMsg);
            }
        } else {
            // Any other code shows the server's message every time.
            ToastUtils.showShort(mActivity, errorMsg);
        }
    }

    /**
     * 显示升级对话框
     * @param title
     * @param url
     */
    private void showUpDataDialog(String title, final String url) {
        // A screen that has been closed meanwhile gets no dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        // The dialog's buttons keep this screen; the static field lets go of it after the reply.
        final Activity activity = mActivity;
        final Dialog dialog = MyDialog.getInstance().showDialgTwo(activity
                , "有新版本需要升级", "立即升级", "下次再说",
                Color.parseColor("#ffffff"), R.drawable.dialog_bg, R.drawable.shape_corners_button_yellow_4, R.drawable.shape_corners_button_blue_4);
        dialog.show();
        //显示下载Apk对话框
        MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {
            @Override
            public void onRightClickListener(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLeftClickListener(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(activity, UpdateService.class);
                intent.putExtra("url", url);
                intent.putExtra("versionName", Tools.getVersionName(activity));
                activity.startService(intent);
            }
        });
    }

    private class CheckUpdateTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<UpdateMsgBean>> {
        @Override
        protected HttpJsonObjectParseResult<UpdateMsgBean> doInBackground(String... strings) {
            String result = strings[0];
            // Parsing runs on the background thread; a null result skips both saveData and
            // response.
            HttpJsonObjectParseResult<UpdateMsgBean> httpJsonParseResult = JsonParser.parseUpdateMsg(result);
            if (httpJsonParseResult != null) {
                saveData(httpJsonParseResult);
            }
            return httpJsonParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<UpdateMsgBean> updateMsgBeanHttpJsonObjectParseResult) {
            if (updateMsgBeanHttpJsonObjectParseResult != null) {
                response(updateMsgBeanHttpJsonObjectParseResult);
            }
            // The check is over: the static field no longer keeps the screen alive.
            mActivity = null;
        }
    }
}
