/*
 * Wraps android.util.Log; the "" + msg concatenation logs a null msg as the text null.
 */
package com.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void v(String tag, String msg) {
		Log.v(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
