/*
 * Splash screen that tries a silent re-login from saved credentials and then opens either the main
 * screen or the login screen. Without "is_logined" or with an empty saved account or password, it
 * goes straight to the login screen. Otherwise it restores the saved user, sends the request
 * through the inner LoginModel subclass, and records startTime. The subclass's callbacks choose
 * the next screen, and the back key is ignored while the splash is showing.
 */
package com.zenmelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.User;
import com.model.LoginModel;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.SwitchModule;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

public class LogoActivity extends BaseActivity {

	private Activity context;
	private LogoLoginModel mLogoLoginModel;
	private final static String TAG = "LogoActivity";
	
	/**
	 * Set once the request is sent; response uses it to keep the splash up for at least 3000 ms.
	 */
	private long startTime;// 计算开始的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		context = this;
		Tools.getScreenHeight(context);
		Tools.getScreenWidth(context);
		boolean is_logined = UtilSharedPreference.getBooleanValue(context, "is_logined");
		if(is_logined){
			String account = UtilSharedPreference.getStringValue(context, "account");
			String passwd = UtilSharedPreference.getStringValue(context, "password");
			if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)){
				BaseApplication.user = UtilSharedPreference.getUser(context);
				try {
					if(mLogoLoginModel == null){
						mLogoLoginModel = new LogoLoginModel(context);
					}
					mLogoLoginModel.requestData(account, passwd);
					startTime = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
					//请求异常，说明网络不通畅，可以让它继续登陆
					SwitchModule.showLoginActivity(context, null, true);
				}
			}else{
				SwitchModule.showLoginActivity(context, null, true);
			}
		}else{
			SwitchModule.showLoginActivity(context, null, true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back keeps the user on the splash until a callback moves on.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class LogoLoginModel extends LoginModel{
		public LogoLoginModel(Activity context) {
			super(context);
		}
		@Override
		public void response(HttpJsonObjectParseResult<User>  httpJsonObjectParseResult) {
			String result_code = httpJsonObjectParseResult.getResultCode();
			// Only "00" counts as success; any other code opens the login screen.
			if("00".equals(result_code)){
				//登陆成功或者令牌过期已经从新获取了
				//发送给baseapplication
				LogoActivity.this.context.sendBroadcast(new Intent("com.login.ok.baseApplication"));
				long endTime = System.currentTimeMillis();
				// Example: startTime 1000, response at 2200, elapsed 1200 < 3000, so the delay is
				// 3000 - 2200 + 1000 = 1800 ms and the main screen opens at 4000.
				if(endTime - LogoActivity.this.startTime < 3000){
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							SwitchModule.showMainActivity(LogoActivity.this.context, null, true);
						}
					}, 3000 - endTime + LogoActivity.this.startTime);
				}else{
					SwitchModule.showMainActivity(LogoActivity.this.context, null, true);
				}
			}else{
				SwitchModule.showLoginActivity(LogoActivity.this.context, null, true);
			}
		}
		/**
		 * A failed request still opens the main screen with the restored user rather than the
		 * login screen.
		 */
		@Override
		public void onRequestFailed(Exception e) {
			//请求异常，说明网络不通畅，可以让它继续登陆
			SwitchModule.showMainActivity(LogoActivity.this.context, null, true);
		}

		@Override
		public void onRequestStart() {
			//不需要展示进度条
		}
	}
}
