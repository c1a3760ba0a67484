/*
 * Login screen that pre-fills the phone field from the saved "account" preference and sends the
 * trimmed phone and password to a LoginModel, which is created on the first attempt and reused
 * after that. Every registered view routes its clicks through onClick, which opens the
 * forget-password or register screen, finishes this screen, or starts a login. Phone and password
 * returned by those screens with LOGIN_CODE_FORGET or LOGIN_CODE_RIGIST are written back into the
 * fields. Pressing back twice within 2000 ms closes every activity through BaseApplication.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.model.LoginModel;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

public class LoginActivity extends BaseActivity {

	private final static String TAG = "LoginActivity";
	private ImageView image_back;
	private EditText editor_phone; //手机号
	private EditText editor_pwd; //密码
	private TextView tv_forget;//忘记密码
	private Button btn_login; //登陆
	private TextView tv_regist;//注册

	private LoginActivity context;
	private LoginModel mLoginModel;

	/**
	 * Time of the last back press that showed the exit hint; at 0 the next press always counts as
	 * a first press, because now - 0 is far above 2000.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = LoginActivity.this;
		exitTime = 0;
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		editor_phone = (EditText) findViewById(R.id.editor_phone);
		editor_pwd = (EditText) findViewById(R.id.editor_pwd);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_regist.setOnClickListener(this);
		editor_phone.setText(UtilSharedPreference.getStringValue(context, "account"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.tv_forget: 
			ScreenSwitch.startActivity(context, ForgetPWDActivity.class, null);
			break;
		case R.id.tv_regist: 
			ScreenSwitch.startActivity(context, RegistActivity.class, null);
			break;
		// Exceptions from login are printed and swallowed, so super.onClick below still runs.
		case R.id.btn_login: 
			try {
				login();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Runs after the switch for every clicked id, including ids the switch does not handle.
		super.onClick(v);
	}
	
	/**登陆验证*/
	private void login(){
		final String account = editor_phone.getText().toString().trim();
		final String passwd = editor_pwd.getText().toString().trim();
		// Both values are trimmed first, so a field holding only spaces counts as empty and no
		// request is made.
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(passwd)){
			ToastUtils.showShort(context, "账号密码不能为空");
			return;
		}
		if(mLoginModel == null){
			mLoginModel = new LoginModel(context);
		}
		mLoginModel.requestData(account, passwd);
	}
	
	
	/**
	 * 捕获返回键
	 */
	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 (diff
		// 1500) closes everything; a press at 12500 instead (diff 2500) shows the hint again.
		if ((now - exitTime) > 2000) {

			ToastUtils.showShort(context, "再按一次退出程序");
			LogUtils.i(TAG, "再按一次退出程序");
			exitTime = now;

		} else {
			Tools.cancelToast();
			BaseApplication.getInstance().finishAll();
		}
	}
	
	/**
	 * 
	 * 启动另一个界面的结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Branches on resultCode, not requestCode, and both codes share one branch that fills
			// the fields.
			switch (resultCode) {
			case LOGIN_CODE_FORGET:
			case LOGIN_CODE_RIGIST:
				// A missing key gives "", which clears the field.
				String phone = data.getExtras().getString("phone", "");
				String passWorld = data.getExtras().getString("passWorld", "");
				editor_phone.setText(phone);
				editor_pwd.setText(passWorld);
				break;

			default:
				break;
			}
		}
	}
	
	/**忘记密码的返回吗*/
	public static final int LOGIN_CODE_FORGET = 0x2000;
	/**注册成功的返回吗*/
	public static final int LOGIN_CODE_RIGIST= 0x2001;
}
