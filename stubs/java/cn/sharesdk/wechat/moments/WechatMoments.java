/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (the SDK is not served here); see
 * cn.sharesdk.framework.Platform for what a share does.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
