/*
 * First step of password recovery: it checks a phone number, asks the server to send an SMS
 * verification code, and then passes the number and the typed code on to SetPWDActivity. The code
 * button runs IDCardValidate and, when no countdown is running, getVerificationCode, which
 * validates the phone and posts it. A reply with resultCode "00" sets hasCode and starts a
 * 60-second countdown that keeps the button disabled. The next button requires a valid number,
 * hasCode and a non-empty code, in that order. When SetPWDActivity returns LOGIN_CODE_FORGET with
 * data, this screen forwards the same data and result code to its own caller and closes.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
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

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class ForgetPWDActivity extends BaseActivity {

	private ImageView image_back;// 返回按钮
	private Button btn_code;
	private Button btn_next;

	private EditText editor_phone;// 手机号码
	private EditText editor_code;// 验证码
	private EditText editor_ic;// 身份证号

	private ForgetPWDActivity context;
	private Dialog dialog;

	/**
	 * Handler bound to the looper of the thread that creates the activity; the countdown posts and
	 * removes its runnable through it.
	 */
	private MyHandler handler = new MyHandler(ForgetPWDActivity.this);
	/**
	 * Non-null exactly while a countdown is pending; onClick uses it to refuse a second code
	 * request, and both the runnable's last tick and onDestroy clear it.
	 */
	private Runnable runnable;// 循环
	/**
	 * Seconds left shown on the button, counted down from 60 by the runnable.
	 */
	private int time;// 倒计时时间
	/**
	 * Set only after a "00" reply to the code request and never reset, so later taps on next do
	 * not need another successful request.
	 */
	private boolean hasCode;// 是否生成了验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		context = this;
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,
				"正在加载...");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回按钮
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		editor_phone = (EditText) findViewById(R.id.editor_phone);
		editor_ic = (EditText) findViewById(R.id.editor_ic);
		editor_code = (EditText) findViewById(R.id.editor_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are ignored, so a SetPWDActivity that closes with no data
		// leaves this screen open.
		if (data != null) {
			switch (resultCode) {
			case LoginActivity.LOGIN_CODE_FORGET:
				ScreenSwitch.finishNormal(context, data, LoginActivity.LOGIN_CODE_FORGET);
				break;

			default:
				break;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_code:
			try {
				String idCard = editor_ic.getText().toString().trim();

				Tools.IDCardValidate(idCard);
				// A pending countdown means a code was just requested, so further taps do nothing
				// until it ends.
				if (runnable == null) {
					getVerificationCode(idCard);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_next:
			try {
				String num = editor_phone.getText().toString().trim();
				String editorCode = editor_code.getText().toString().trim();// 验证码
				if (!isNumOk(num)) {
					return;
				}
				// The order of checks decides which single toast the user sees: number first, then
				// whether a code was requested, then the typed code.
				if (!hasCode) {
					Tools.ShowToast(context, "请先获取验证码！");
					return;
				}
				
				if (TextUtils.isEmpty(editorCode)) {
					Tools.ShowToast(context, "请输入验证码");
					return;
				}
				
				Bundle verificationBundle = new Bundle();
				verificationBundle.putString("account", num);
				verificationBundle.putString("verificationCode", editorCode);
				// The code is not checked here; it travels in the Bundle under "verificationCode",
				// with the number under "account", for SetPWDActivity.
				ScreenSwitch.startActivity(context, SetPWDActivity.class,
						verificationBundle);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取验证码
	 * 
	 * @throws Exception
	 */
	private void getVerificationCode(String idCard) throws Exception {
		// The phone number is read and validated here; an invalid one stops with a toast and no
		// request is sent.
		String num = editor_phone.getText().toString().trim();
		if (!isNumOk(num)) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("account", num);

		String url = "http://app.example/app-client/ac-f-sms";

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

						try {
							// resultCode and errorMsg are read from the map getVersionCode
							// returns; a JSON parse error is printed, and the user sees no message
							// because the dialog is already gone.
							SimpleArrayMap<String, String> simpleArrayMap = JsonParser
									.getVersionCode(result.trim());
							String resultCode = simpleArrayMap.get("resultCode");
							String errorMsg = simpleArrayMap.get("errorMsg");
							if ("00".equals(resultCode)) {
								hasCode = true;
								countDownVerificationCode();// 启着倒计时
							} else {
								Tools.ShowToast(context, errorMsg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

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

	/**
	 * 判断手机号码是否合法
	 * 
	 * @param num
	 *            手机号码
	 * @return 是否合法
	 */
	private boolean isNumOk(String num) {
		boolean isOk = false;
		if (TextUtils.isEmpty(num)) {
			Tools.ShowToast(context, "请输入手机号码!");
			return isOk;
		}
		// Both rules must pass, Tools.isPhoneNum and exactly 11 characters, so a 10-digit input
		// fails on length even if isPhoneNum accepts it.
		if (!Tools.isPhoneNum(num) || num.length() != 11) {
			Tools.ShowToast(context, "请输入有效的手机号码!");
			return isOk;
		}

		isOk = true;
		return isOk;
	}

	/**
	 * 获取验证码 倒计时60s
	 */
	private void countDownVerificationCode() {
		btn_code.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.verification_unclick_bg);
		// Worked timing: the runnable first runs at once and shows 59, then drops by one each
		// second; it reaches 1 after 58 s and, on the run a second later, restores the button
		// about 59 s after the request.
		time = 60;
		btn_code.setText(time + "s后重新发送");
		// Removes any earlier pending countdown so two runnables never decrement time together.
		if (runnable != null && handler != null) {
			handler.removeCallbacks(runnable);
		}
		runnable = new Runnable() {

			@Override
			public void run() {
				// At 1 the runnable stops rescheduling and clears the shared field, which lets the
				// next tap request a new code.
				if (time == 1) {
					if (runnable != null && handler != null) {
						handler.removeCallbacks(runnable);
						runnable = null;
					}
					btn_code.setEnabled(true);
					btn_code.setText("获取验证码");
					btn_code.setBackgroundResource(R.drawable.shape_corners_button_blue_4);
				} else {
					time--;
					btn_code.setText(time + "s后重新发送");
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not post again or update btn_code after the activity is
		// gone.
		if (runnable != null && handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		dialog = null;
	}

	/**
	 * Static, so it holds no implicit reference to the activity; the activity is kept only through
	 * a WeakReference.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		public void handleMessage(Message msg) {
			final Activity activity = mActivityReference.get();
		}
	}
}
