/*
 * Finishes a password reset for an account already checked by an earlier step. The account and
 * verification code arrive as intent extras; without both, the screen closes at once. Otherwise
 * the user types the new password twice. Once it passes local checks, it is posted together with
 * the account and code. A result code of "00" closes the screen, handing the account and password
 * back through ScreenSwitch, while a progress dialog covers the request from start to success or
 * failure.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**第二次输入密码*/
public class SetPWDActivity extends BaseActivity {

    private Dialog dialog;
    private SetPWDActivity context;
    private ImageView image_back;
    private EditText editor_pwd_0, editor_pwd_1;
    private Button btn_commit;

    private String account, verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        context = this;

        account = getIntent().getExtras().getString("account", "");
        verificationCode = getIntent().getExtras().getString("verificationCode", "");
        // Returning here leaves dialog null and the views unbound, which the null checks around
        // dialog tolerate.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verificationCode)) {
            ScreenSwitch.finishNormal(context);
            return;
        }

        dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在加载...");
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        editor_pwd_0 = (EditText) findViewById(R.id.editor_pwd_0);
        editor_pwd_1 = (EditText) findViewById(R.id.editor_pwd_1);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                ScreenSwitch.finishNormal(context);
                break;
            case R.id.btn_commit://提交
                String password0 = editor_pwd_0.getText().toString().trim();
                String password1 = editor_pwd_1.getText().toString().trim();
                // The checks run in order: empty, mismatch, then length. So "abc" and "abd" get
                // the mismatch toast, not the length toast, and only a matching pair of six or
                // more characters reaches commit.
                if (TextUtils.isEmpty(password0) || TextUtils.isEmpty(password1)) {
                    Tools.ShowToast(context, "密码不能为空！");
                    return;
                }
                if (!password0.equals(password1)) {
                    Tools.ShowToast(context, "两次密码不一致！");
                    return;
                }
                if (password0.length() < 6 || password1.length() < 6) {
                    Tools.ShowToast(context, "密码长度6~8");
                    return;
                }

                // super.onClick only runs for back and after a commit, because each failed check
                // returns before reaching it.
                commit(password0);
                break;
        }
        super.onClick(v);
    }

    //第二次输入密码
    private void commit(final String password) {
        try {
            // Request body holds the three keys account, passwd and verificationCode. The password
            // is the trimmed text, so surrounding spaces are never sent.
            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("passwd", password);
            obj.put("verificationCode", verificationCode);

            NetWorkUtils.postToService(context, "https://api.carservice.example/client/ac-m-p", obj.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long size) {
                    // The isShowing check keeps a repeated start callback from showing the same
                    // dialog twice.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onLoading(int total, int current, long upload) {

                }

                @Override
                public void onSuccess(String result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("SetPWD", "result = " + result);

                    try {
                        SimpleArrayMap<String, Object> map = JsonParser.getSetPWDMessage(result.trim());
                        // The parser's map is read by key and cast to String, so both entries must
                        // be strings or null. "00" is the only code treated as success; any other
                        // code shows errorMsg.
                        String reesultCode = (String) map.get("resultCode");
                        String errorMsg = (String) map.get("errorMsg");
                        if ("00".equals(reesultCode)) {
                            Intent intent = new Intent();
                            // The account and password go back under the extras "phone" and
                            // "passWorld", with LOGIN_CODE_FORGET passed alongside.
                            intent.putExtra("phone", account);
                            intent.putExtra("passWorld", password);
                            ScreenSwitch.finishNormal(context, intent, LoginActivity.LOGIN_CODE_FORGET);
                        } else {
                            Tools.ShowToast(context, errorMsg);
                        }

                        // The raw server response is shown on every parsed reply, success or not,
                        // after the outcome handling above.
                        Tools.ShowToastTemporary(context, result);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when JsonParser cannot read the reply. The progress dialog was
                        // already dismissed at the top of onSuccess.
                        Tools.ShowToastTemporary(context, "服务器数据异常");
                    }
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onFailure(Exception e, String errorMessage) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
