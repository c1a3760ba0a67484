/*
 * Keeps one Toast for the whole app; each new message cancels the previous one first.
 */
package com.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：整个应用共用一个 Toast（Tools 的提示也走这里），新的提示替换旧的
 */
public class ToastUtils {
	private static Toast toast;

	public static void showShort(Context context, String msg) {
		cancelToast();
		// The application context keeps the toast from holding a calling Activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
