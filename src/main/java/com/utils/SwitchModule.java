/*
 * Static shortcuts that open the login, main or binding screen through ScreenSwitch. When isFinish
 * is true, each one also finishes the calling activity, after the new screen has been started, so
 * the caller stays open until the next screen has been requested.
 */
package com.utils;

import android.app.Activity;
import android.os.Bundle;

import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.MainActivity;

/**
 * 功 能 : 页面 模块 切换
 */
public class SwitchModule {
	/**显示登录页面*/
	public static void showLoginActivity(Activity context, Bundle bundle, boolean isFinish){
		ScreenSwitch.startActivity(context, LoginActivity.class, bundle);
		if(isFinish)ScreenSwitch.finishNormal(context);
	}
	
	/**显示首页*/
	public static void showMainActivity(Activity context, Bundle bundle, boolean isFinish){
		ScreenSwitch.startActivity(context, MainActivity.class, bundle);
		if(isFinish)ScreenSwitch.finishNormal(context);
	}
	
	/**显示绑定页面*/
	public static void showBindingCourseActivity(Activity context, Bundle bundle, boolean isFinish){
		ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
		if(isFinish)ScreenSwitch.finishNormal(context);
	}

}
