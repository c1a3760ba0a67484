/*
 * Reads the version code, records the push channel state on BaseApplication fields, and cuts file
 * names from addresses.
 */
package com.utils;

import android.content.Context;
import android.text.TextUtils;

import com.base.BaseApplication;

/**
 * 版本号、推送通道号、文件名
 */
public class Utils {

	/** 应用的 versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 推送通道号（IMEI）。它已由每个请求的 clientId 头带给服务器，所以这里不另发请求，
	 * 只记下通道号，并在已登录且有网时记为已上传
	 */
	public static void upDataChannelID(Context context) {
		// The channel id is taken from Tools.getImei only while it is empty; the uploaded flag is
		// recomputed on every call.
		if (TextUtils.isEmpty(BaseApplication.channelId)) {
			BaseApplication.channelId = Tools.getImei(context);
		}
		BaseApplication.upDataPushIdSucceed = BaseApplication.user != null && Tools.hasNetwork(context);
	}

	/** 地址最后一个 "/" 之后的文件名 */
	public static String getUrlFileName(String url) {
		// A url with no '/' is returned whole; a trailing '/' gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
