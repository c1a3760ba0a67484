/*
 * md5Byte hashes the UTF-8 bytes of a string into a 16-byte digest, and convert renders a byte
 * range as lowercase hex digits.
 */
package com.service;

import java.security.MessageDigest;

/**
 * DDPush 工具: 终端uuid(16字节MD5)和字节转十六进制
 */
public class DDPushUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串(UTF-8)的16字节MD5, 作为DDPush终端的uuid
	 */
	public static byte[] md5Byte(String str) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return md.digest(str.getBytes("UTF-8"));
	}

	/**
	 * 把data中从offset开始的length个字节转成十六进制字符串
	 */
	public static String convert(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// Java bytes are signed, so the mask after the shift drops the sign bits. For example,
			// byte 0xAB (-85) gives the nibbles 10 and 11, which print as "ab".
			sb.append(HEX[(data[i] >> 4) & 0x0f]);
			sb.append(HEX[data[i] & 0x0f]);
		}
		return sb.toString();
	}
}
