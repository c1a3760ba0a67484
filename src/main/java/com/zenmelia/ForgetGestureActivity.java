/*
 * Lets a user who forgot the lock gesture clear it by re-entering their password. The dialog-style
 * screen sends the trimmed password to the server under the key "passWorld", and the progress
 * dialog shows while the request runs. On an accepted reply isOk clears the stored lock through
 * BaseApplication and finishes with CheckLockPatternActivity.finishCode; any other reply shows the
 * server's error text. onKeyDown consumes every key, so the back key cannot leave the screen and
 * the user must either cancel or succeed.
 */
package com.zenmelia;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import org.json.JSONObject;

public class ForgetGestureActivity extends BaseActivity {

	private EditText editor;
	private TextView dialog_left;
	private TextView dialog_right;

	private ForgetGestureActivity context;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_gesture);
		context = this;
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,
				"正在加载...");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		editor = (EditText) findViewById(R.id.editor);
		dialog_left = (TextView) findViewById(R.id.dialog_left);

		dialog_left.setOnClickListener(this);
		dialog_right = (TextView) findViewById(R.id.dialog_right);
		dialog_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs before the switch, so it also runs for the empty-password case
		// that returns early.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_left:
			// 取消
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.dialog_right:
			String pwd = editor.getText().toString().trim();
			// trim turns an all-space entry into an empty one, which is rejected here without
			// sending a request.
			if (TextUtils.isEmpty(pwd)) {
				Tools.ShowToast(context, "密码不能为空");
				return;
			}

			try {
				postToService(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 提交到服务器
	 * 
	 * @param pwd
	 *            密码
	 * @throws Exception
	 */
	private void postToService(String pwd) throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("passWorld", pwd);

		String url = "http://203.0.113.10:8080/app-client/menu-test";

		NetWorkUtils.postToService(context, url, jsonObject.toString(), null,
				null, new NetWorkUtils.RequestCallBackListener() {
					@Override
					public void onStart(long totalSize) {
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}

					}

					@Override
					public void onLoading(int progress, int percent,
							long totalSize) {

					}

					@Override
					public void onSuccess(String result) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						// Only a reply that accepts the password clears the gesture; any other
						// shows the server's message.
						HttpJsonObjectParseResult reply = JsonParser.baseParseResult(result.trim());
						if (reply != null && "00".equals(reply.getResultCode())) {
							isOk();
						} else {
							Tools.ShowToast(context, reply == null ? "服务器数据异常" : reply.getErrorMsg());
						}
					}

					// A failed request only removes the dialog; the screen stays open for another
					// try.
					@Override
					public void onFailure(Exception error, String msg) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}

					@Override
					public void onCancelled(Exception error) {

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key code swallows all hardware keys, including back.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Clears the stored lock first, then finishes with finishCode as the result code and no Intent
	 * data.
	 */
	private void isOk() {
		BaseApplication.clearLock();
		ScreenSwitch.finishNormal(context, null, CheckLockPatternActivity.finishCode);
	}

}
