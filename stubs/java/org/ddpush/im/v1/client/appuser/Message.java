/*
 * Stand-in for the DDPush client's org.ddpush.im.v1.client.appuser.Message (the library is not
 * served here): one packet received from the DDPush server, laid out as
 * [version][appId][cmd][content length, 2 bytes big-endian][content].
 */
package org.ddpush.im.v1.client.appuser;

public final class Message {

	public static final int HEADER_LENGTH = 5;

	private final byte[] mData;

	public Message(byte[] data) {
		mData = data;
	}

	/** The whole packet: the content starts at offset HEADER_LENGTH. */
	public byte[] getData() {
		return mData;
	}

	public byte getCmd() {
		return mData[2];
	}

	public int getContentLength() {
		return ((mData[3] & 0xff) << 8) | (mData[4] & 0xff);
	}
}
