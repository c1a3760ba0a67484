/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK is not served here). Nothing
 * leaves the machine: every share is kept in a log (getShareLog) as a map of the parameters that
 * were set, under the keys shareType, title, text, imageData, imagePath and url, plus the key
 * platform holding the platform's NAME.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final List<HashMap<String, Object>> sShareLog = new ArrayList<HashMap<String, Object>>();

	/**
	 * Empty in this stub; ShareSDK's initSDK sets the SDK up for the app before its platforms are
	 * used.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/** A new platform object for name, or null for a platform this app does not share to. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}

	/** Every share so far, oldest first. */
	public static synchronized List<HashMap<String, Object>> getShareLog() {
		return new ArrayList<HashMap<String, Object>>(sShareLog);
	}

	static synchronized void record(HashMap<String, Object> share) {
		sShareLog.add(share);
	}
}
