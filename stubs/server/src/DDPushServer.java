// Backend stand-in for the app's servers (local testing only): the DDPush side. UDP 9966 takes the
// clients' heartbeats and carries pushes to them; TCP 9999 takes Pusher requests from app servers.
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDPushServer {
	static final int UDP_PORT = 9966;
	static final int TCP_PORT = 9999;

	private DatagramSocket udp;
	/** uuid (hex) -> address the last heartbeat came from */
	private final Map<String, SocketAddress> clients = new HashMap<>();
	/** uuid (hex) -> pushes waiting for that client's first heartbeat */
	private final Map<String, List<byte[]>> waiting = new HashMap<>();

	void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(UDP_PORT, lo);
		new Thread(this::receive).start();
		ServerSocket tcp = new ServerSocket(TCP_PORT, 50, lo);
		new Thread(() -> {
			while (true) {
				try {
					Socket s = tcp.accept();
					new Thread(() -> pusher(s)).start();
				} catch (IOException e) {
					System.out.println("pusher accept: " + e);
				}
			}
		}).start();
	}

	/** md5 of the client id (the app's IMEI), as the DDPush uuid */
	static byte[] uuidOf(String clientId) {
		try {
			return MessageDigest.getInstance("MD5").digest(clientId.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b, int off, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = off; i < off + len; i++) s.append(String.format("%02x", b[i] & 0xff));
		return s.toString();
	}

	private void receive() {
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] d = p.getData();
				if (p.getLength() < 5 + 16) continue;
				int cmd = d[2] & 0xff;
				String uuid = hex(d, 5, 16);
				if (cmd == 0x00) {
					List<byte[]> queued;
					synchronized (this) {
						if (!p.getSocketAddress().equals(clients.get(uuid))) {
							System.out.println("DDPush heartbeat " + uuid + " from " + p.getSocketAddress());
						}
						clients.put(uuid, p.getSocketAddress());
						queued = waiting.remove(uuid);
					}
					if (queued != null) for (byte[] q : queued) send(uuid, q);
				} else if (cmd == 0x01) {
					System.out.println("DDPush ack " + uuid);
				}
			} catch (IOException e) {
				System.out.println("DDPush udp: " + e);
			}
		}
	}

	/** Sends a 0x20 packet with this content to the client; kept until its heartbeat when it has none yet. */
	void send(String uuid, byte[] content) {
		SocketAddress to;
		synchronized (this) {
			to = clients.get(uuid);
			if (to == null) {
				waiting.computeIfAbsent(uuid, k -> new ArrayList<>()).add(content);
				System.out.println("DDPush queued for " + uuid);
				return;
			}
		}
		byte[] pkt = new byte[5 + content.length];
		pkt[0] = 1;
		pkt[1] = 1;
		pkt[2] = 0x20;
		pkt[3] = (byte) (content.length >> 8);
		pkt[4] = (byte) content.length;
		System.arraycopy(content, 0, pkt, 5, content.length);
		try {
			udp.send(new DatagramPacket(pkt, pkt.length, to));
			System.out.println("DDPush sent " + content.length + " bytes to " + uuid);
		} catch (IOException e) {
			System.out.println("DDPush send: " + e);
		}
	}

	/** Pusher: [1][appId][0x20][16-byte uuid][length, 2 bytes][content], answered with one byte 0. */
	private void pusher(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] head = new byte[3 + 16];
			in.readFully(head);
			int len = in.readUnsignedShort();
			byte[] content = new byte[len];
			in.readFully(content);
			send(hex(head, 3, 16), content);
			OutputStream out = sock.getOutputStream();
			out.write(0);
			out.flush();
		} catch (IOException e) {
			System.out.println("pusher: " + e);
		}
	}
}
