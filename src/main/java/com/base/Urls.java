package com.base;

/**
 * 服务器地址
 */
public class Urls {
	/** DDPush 服务器 */
	public static final String DDpush_ip = System.getProperty("zenmelia.ddpush.host", "127.0.0.1");
}
