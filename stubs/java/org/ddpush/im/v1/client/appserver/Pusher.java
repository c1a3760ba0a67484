/*
 * Stand-in for the DDPush client's org.ddpush.im.v1.client.appserver.Pusher (the library is not
 * served here): pushes a 0x20 (custom content) message to one user through the DDPush server's
 * TCP port, as [1][appId=1][0x20][16-byte uuid][content length, 2 bytes big-endian][content], and
 * reads one byte back, 0 when the server has delivered or queued it.
 */
package org.ddpush.im.v1.client.appserver;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Pusher {

	private final Socket socket;

	public Pusher(String ip, int port, int timeoutMs) throws Exception {
		socket = new Socket();
		socket.connect(new InetSocketAddress(ip, port), timeoutMs);
		socket.setSoTimeout(timeoutMs);
	}

	public boolean push0x20Message(byte[] uuid, byte[] data) throws Exception {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeByte(1);
		out.writeByte(1);
		out.writeByte(0x20);
		out.write(uuid);
		out.writeShort(data.length);
		out.write(data);
		out.flush();
		InputStream in = socket.getInputStream();
		return in.read() == 0;
	}

	public void close() throws Exception {
		socket.close();
	}
}
