/*
 * Opens activities with optional extras and closes them, with or without a result.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class ScreenSwitch {

	/**
	 * 打开页面。从 Activity 打开时用 startActivityForResult，这样打开者能收到返回结果
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// From an Activity the page opens with request code 0, so its result reaches the opener's
		// onActivityResult with requestCode 0. Other contexts have no task of their own and need
		// FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 0);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 关闭页面 */
	public static void finishNormal(Activity activity) {
		activity.finish();
	}

	/** 带结果关闭页面 */
	public static void finishNormal(Activity activity, Intent data, int resultCode) {
		// setResult must come before finish for the opener to receive it.
		activity.setResult(resultCode, data);
		activity.finish();
	}

	/** 关闭页面 */
	public static void finish(Activity activity) {
		activity.finish();
	}
}
