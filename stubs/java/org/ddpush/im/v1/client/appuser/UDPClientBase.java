/*
 * Stand-in for the DDPush client's org.ddpush.im.v1.client.appuser.UDPClientBase (the library is
 * not served here). A UDP client of the DDPush server: start() opens a socket, sends a heartbeat
 * [1][appId][0x00][0, 16][16-byte uuid] at once and then every heartbeat interval (while
 * hasNetworkConnection()) from a daemon thread, and hands each packet the server sends back to
 * onPushMessage on a receive thread, after answering it with an ack [1][appId][0x01][0, 16][uuid].
 */
package org.ddpush.im.v1.client.appuser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

public abstract class UDPClientBase {

	private static final byte VERSION = 1;
	private static final byte CMD_HEARTBEAT = 0x00;
	private static final byte CMD_ACK = 0x01;

	private final byte[] uuid;
	private final int appId;
	private final String host;
	private final int port;
	private int heartbeatInterval = 50;

	private volatile DatagramSocket socket;
	private volatile InetSocketAddress server;
	private Thread heartbeatThread;
	private long sentPackets;
	private long receivedPackets;
	private static UDPClientBase running;

	public UDPClientBase(byte[] uuid, int appId, String host, int port) throws Exception {
		this.uuid = uuid;
		this.appId = appId;
		this.host = host;
		this.port = port;
	}

	/** Seconds between heartbeats. */
	public void setHeartbeatInterval(int seconds) {
		heartbeatInterval = seconds;
	}

	public synchronized long getSentPackets() {
		return sentPackets;
	}

	public synchronized long getReceivedPackets() {
		return receivedPackets;
	}

	public abstract boolean hasNetworkConnection();

	/** Called after each heartbeat, when the client has nothing to do until the next one. */
	public abstract void trySystemSleep();

	public abstract void onPushMessage(Message message);

	public synchronized void start() throws Exception {
		if (socket != null) {
			return;
		}
		// One app process has one running client: a client left by an earlier run of the app in
		// this JVM (an earlier test's service) stops when a new one starts.
		UDPClientBase previous = running;
		running = this;
		if (previous != null && previous != this) {
			previous.stop();
		}
		final DatagramSocket s = new DatagramSocket();
		socket = s;
		heartbeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (socket == s) {
					if (hasNetworkConnection()) {
						try {
							send(s, CMD_HEARTBEAT);
						} catch (Exception e) {
							// tried again at the next heartbeat
						}
					}
					trySystemSleep();
					try {
						Thread.sleep(heartbeatInterval * 1000L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "ddpush-heartbeat");
		heartbeatThread.setDaemon(true);
		Thread receiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[65535];
				while (socket == s) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						s.receive(packet);
						if (packet.getLength() < Message.HEADER_LENGTH) {
							continue;
						}
						synchronized (UDPClientBase.this) {
							receivedPackets++;
						}
						byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
						send(s, CMD_ACK);
						onPushMessage(new Message(data));
					} catch (Exception e) {
						if (s.isClosed()) {
							return;
						}
					}
				}
			}
		}, "ddpush-receive");
		receiveThread.setDaemon(true);
		heartbeatThread.start();
		receiveThread.start();
	}

	public synchronized void stop() throws Exception {
		DatagramSocket s = socket;
		if (s == null) {
			return;
		}
		socket = null;
		s.close();
		heartbeatThread.interrupt();
	}

	private void send(DatagramSocket s, byte cmd) throws Exception {
		if (server == null) {
			server = new InetSocketAddress(host, port);
		}
		byte[] packet = new byte[Message.HEADER_LENGTH + uuid.length];
		packet[0] = VERSION;
		packet[1] = (byte) appId;
		packet[2] = cmd;
		packet[3] = (byte) (uuid.length >> 8);
		packet[4] = (byte) uuid.length;
		System.arraycopy(uuid, 0, packet, Message.HEADER_LENGTH, uuid.length);
		s.send(new DatagramPacket(packet, packet.length, server));
		synchronized (this) {
			sentPackets++;
		}
	}
}
