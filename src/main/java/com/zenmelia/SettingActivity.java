/*
 * Settings screen: clears the download cache after confirmation, opens the about and feedback
 * screens, logs out, and checks for an app update. Four progress dialogs are built up front in
 * onCreate and all are dismissed and dropped in onDestroy, so the callbacks below test them for
 * null before use. The update check posts an empty JSON request. If the reply carries a package
 * URL, a two-button prompt appears, and its upgrade button hands the URL to UpdateService. Logout
 * runs after a short delay and returns to LoginActivity, passing LoginActivity.class to
 * BaseApplication.finishAll.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.service.UpdateService;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/*设置*/
public class SettingActivity extends BaseActivity {

    private SettingActivity context;
    private ImageView image_back;
    private TextView tv_about, tv_clear_cache, tv_addvice, tv_exit;
    private TextView tv_codetv_code;
    private RelativeLayout relativeLayout;

    private Dialog dialogCheckUpData;//检查更新
    private Dialog dialogClearCache;//清除缓存
    private Dialog dialogClearHistory;//清除记录
    private Dialog dialogLogout;//退出登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;

        dialogCheckUpData = MyDialog.getInstance().setMessageProgressDialog(context, "检查更新,请稍候...");
        dialogClearCache = MyDialog.getInstance().setMessageProgressDialog(context, "正在清理缓存,请稍候...");
        dialogClearHistory = MyDialog.getInstance().setMessageProgressDialog(context, "正在清理缓存,请稍候...");
        dialogLogout = MyDialog.getInstance().setMessageProgressDialog(context, "正在登出,请稍候...");
        initView();
    }

    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
        tv_clear_cache.setOnClickListener(this);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_about.setOnClickListener(this);
        tv_addvice = (TextView) findViewById(R.id.tv_addvice);
        tv_addvice.setOnClickListener(this);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(this);
        tv_codetv_code = (TextView) findViewById(R.id.tv_codetv_code);
        // The label shows the installed version name, and it also acts as the button that starts
        // the update check.
        tv_codetv_code.setText("车先生 v" + Tools.getVersionName(context) + " 版本");
        tv_codetv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                ScreenSwitch.finishNormal(context);
                break;
            case R.id.tv_clear_cache: {
                // Clearing is refused while BaseApplication.isDownLoad is set, so files under
                // download are not deleted from under the download.
                if (BaseApplication.isDownLoad) {
                    Tools.ShowToast(context, "当前正在下载,请稍后在清理");
                    return;
                }
                // The progress dialog is shown before the confirmation prompt. It therefore sits
                // beneath the prompt, and the cancel button must dismiss both.
                if (dialogClearCache != null && !dialogClearCache.isShowing()) {
                    dialogClearCache.show();
                }
                final Dialog showDialog = MyDialog.getInstance().showDialgTwo(context, "您确定要清除缓存吗?", "取消", "确定", Color.parseColor("#ffffff"), 0, R.drawable.shape_corners_button_yellow_4, R.drawable.shape_corners_button_blue_4);
                showDialog.show();
                // The click handler is registered through MyDialog.getInstance(), not on
                // showDialog itself. The prompt's buttons reach this code only through that
                // instance.
                MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {
                    @Override
                    public void onLeftClickListener(View v) {
                        showDialog.dismiss();
                        if (dialogClearCache != null && dialogClearCache.isShowing()) {
                            dialogClearCache.dismiss();
                        }
                    }

                    @Override
                    public void onRightClickListener(View v) {
                        showDialog.dismiss();
                        try {
                            // The contents of BaseApplication.f are deleted first. In the finish
                            // callback the directories are recreated with creatFils, and only 1500
                            // ms later does the success toast appear and the progress dialog
                            // close.
                            Tools.deleteFileInside(BaseApplication.f, new Tools.OnDeleteFileListener() {
                                @Override
                                public void finish() {
                                    //删除文件 并重新创建
                                    BaseApplication.getInstance().creatFils();

                                    BaseApplication.mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Tools.ShowToast(context, "缓存清理成功");
                                            if (dialogClearCache != null && dialogClearCache.isShowing()) {
                                                dialogClearCache.dismiss();
                                            }
                                        }
                                    }, 1500);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case R.id.tv_about://关于
                ScreenSwitch.startActivity(context, AboutAvtivity.class, null);
                break;
            case R.id.tv_addvice://意见反馈
                ScreenSwitch.startActivity(context, FeedbackActivity.class, null);
                break;
            case R.id.tv_exit://退出登录
                // Logout runs 200 ms later on the application's main handler. The runnable then
                // logs out, dismisses dialogLogout if showing, and starts LoginActivity with
                // FLAG_ACTIVITY_CLEAR_TOP and a fade. It passes LoginActivity.class to finishAll
                // and closes this screen.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.logOut();
                        ToastUtils.showShort(context, "退出登录成功");
                        if (dialogLogout != null && dialogLogout.isShowing()) {
                            dialogLogout.dismiss();
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        BaseApplication.finishAll(LoginActivity.class);
                        ScreenSwitch.finishNormal(context);
                    }
                }, 200);
                break;
            case R.id.tv_codetv_code:
                // Any exception from building or sending the update request is caught here, so a
                // tap never crashes the screen.
                try {
                    checkUpdata();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed before being nulled. Late callbacks, such as the delayed cache
        // toast, then find null and skip their dismiss.
        if (dialogCheckUpData != null && dialogCheckUpData.isShowing()) {
            dialogCheckUpData.dismiss();
        }
        if (dialogClearCache != null && dialogClearCache.isShowing()) {
            dialogClearCache.dismiss();
        }
        if (dialogClearHistory != null && dialogClearHistory.isShowing()) {
            dialogClearHistory.dismiss();
        }
        if (dialogLogout != null && dialogLogout.isShowing()) {
            dialogLogout.dismiss();
        }
        dialogCheckUpData = null;
        dialogClearCache = null;
        dialogClearHistory = null;
        dialogLogout = null;
        // context is only cleared here, so this branch runs once per instance, calling finish and
        // dropping the self-reference.
        if (this == context) {
            finish();
            context = null;
        }
    }

    //检查版本升级
    private void checkUpdata() throws Exception {
        // The body is an empty object, "{}". The request carries no version, and the server reply
        // alone decides whether a package URL comes back.
        JSONObject obj = new JSONObject();

        NetWorkUtils.postToService(context, "https://api.carservice.example/client/c-update", obj.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
            @Override
            public void onStart(long size) {

            }

            @Override
            public void onLoading(int total, int current, long fileCount) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    SimpleArrayMap<String, String> map = JsonParser.getUpDataMessage(result.trim());
                    String resultStr = map.get("resultCode");
                    String errorMsg = map.get("errorMsg");
                    String packageUrl = map.get("packageUrl");
                    if ("00".equals(resultStr)) {//成功
                        // A blank URL means no update. The literal text "null" is treated the same
                        // way, so a JSON null rendered as a string does not open the prompt.
                        if (!TextUtils.isEmpty(packageUrl) && !"null".equals(packageUrl)) {
                            showUpDataDialog("", packageUrl);
                        }

                    } else {//响应码不为00  code错误
                        // Non-"00" replies show the server's errorMsg. Network failures below show
                        // the message passed to onFailure instead.
                        ToastUtils.showShort(context, errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.ShowToastTemporary(context, "服务器数据异常");
                }
            }

            @Override
            public void onCancelled(Exception e) {

            }

            @Override
            public void onFailure(Exception e, String s) {
                Tools.ShowToast(context, s);
            }
        });

    }

    private void showUpDataDialog(String versionName, final String url) {
        // The left button here is "upgrade now" and the right is "next time". This is the reverse
        // of the cache prompt, where the left button cancels.
        final Dialog dialog = MyDialog.getInstance().showDialgTwo(context, "有新版本需要升级", "立即升级", "下次再说", Color.parseColor("#ffffff"), R.drawable.dialog_bg, R.drawable.shape_corners_button_yellow_4, R.drawable.shape_corners_button_blue_4);
        dialog.show();
        MyDialog.getInstance().setDialogLinstener(new MyDialog.OnDialogClickListener() {
            @Override
            public void onLeftClickListener(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //更新
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("url", url);
                // This is the currently installed version name from Tools, not a version from the
                // server reply.
                intent.putExtra("versionName", Tools.getVersionName(context));
                startService(intent);
            }

            @Override
            public void onRightClickListener(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
