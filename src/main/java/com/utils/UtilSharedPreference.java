/*
 * Reads and writes the private SharedPreferences file config. The logged-in User is stored as Gson
 * JSON under user, together with its account and password. Typed get and save helpers cover other
 * keys, and each read falls back to a fixed default when the key is absent.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.bean.User;
import com.google.gson.Gson;

/**
 * 本地配置（SharedPreferences "config"）。取不到的值：字符串为 ""，数字为 0，布尔为 false
 */
public class UtilSharedPreference {
	private static final String NAME = "config";
	private static final String KEY_USER = "user";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户（JSON），同时保存登录用的 "account" 和 "password"
	 */
	public static void setUser(Context context, User user) {
		// user must not be null. All three values go in one edit, and commit writes them to disk
		// before returning.
		getSp(context).edit()
				.putString(KEY_USER, new Gson().toJson(user))
				.putString("account", user.getAccount())
				.putString("password", user.getPasswd())
				.commit();
	}

	/** 读取保存的用户，没有时返回 null */
	public static User getUser(Context context) {
		String json = getSp(context).getString(KEY_USER, "");
		// An absent key reads as "", meaning no saved user.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, User.class);
	}

	/** 当前用户改为未绑定车辆并保存 */
	public static void setUserNoBind(Context context) {
		// Changes the shared BaseApplication.user in place, so memory and storage agree; with no
		// logged-in user nothing is written.
		User user = BaseApplication.user;
		if (user != null) {
			user.setIsBinding("null");
			setUser(context, user);
		}
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static int getIntValue(Context context, String key) {
		// Reading a key that was stored as another type throws ClassCastException, so each key
		// must keep one type.
		return getSp(context).getInt(key, 0);
	}

	public static void saveLong(Context context, String key, long value) {
		getSp(context).edit().putLong(key, value).commit();
	}

	public static long getLongValue(Context context, String key) {
		return getSp(context).getLong(key, 0);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}
}
