/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (the SDK is not served here); see
 * cn.sharesdk.framework.Platform for what a share does.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
