// Backend stand-in for the app's servers (local testing only): an HTTP proxy on 127.0.0.1:18080
// that answers every host the app names itself, plain http and https (CONNECT, then TLS).
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
	static final int PORT = 18080;
	static SSLContext ssl;
	static Api api;

	/** args: home folder (with car.json), key store, folder for the files it makes */
	public static void main(String[] args) throws Exception {
		File home = new File(args[0]);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		File files = new File(args[2]);
		files.mkdirs();
		DDPushServer push = new DDPushServer();
		api = new Api(new File(home, "car.json"), files, push);
		push.start();

		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stub server on 127.0.0.1:" + PORT + ", DDPush udp " + DDPushServer.UDP_PORT + " / tcp " + DDPushServer.TCP_PORT);
		while (true) {
			final Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Req r = readRequest(in, null);
			if (r == null) return;
			if ("CONNECT".equals(r.method)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String host = r.target.substring(0, r.target.lastIndexOf(':'));
				// A standard HTTP proxy answers CONNECT by relaying the tunnel's bytes to the
				// named host; this stub instead ends the TLS itself on the accepted socket, with
				// the certificate from the key store loaded in main, and then reads one request
				// from inside the tunnel so it can answer it.
				SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, host, PORT, true);
				t.setUseClientMode(false);
				t.startHandshake();
				in = t.getInputStream();
				out = t.getOutputStream();
				r = readRequest(in, host);
				if (r == null) return;
				r.scheme = "https";
			}
			Resp resp;
			try {
				resp = api.handle(r);
			} catch (Exception e) {
				e.printStackTrace();
				resp = Resp.text(500, "text/plain", e.toString());
			}
			StringBuilder h = new StringBuilder();
			h.append("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error").append("\r\n");
			h.append("Content-Type: ").append(resp.type).append("\r\n");
			h.append("Content-Length: ").append(resp.body.length).append("\r\n");
			if (resp.cookie != null) h.append("Set-Cookie: JSESSIONID=").append(resp.cookie).append("; Path=/\r\n");
			h.append("Connection: close\r\n\r\n");
			out.write(h.toString().getBytes(StandardCharsets.UTF_8));
			if (!"HEAD".equals(r.method)) out.write(resp.body);
			out.flush();
		} catch (Exception e) {
			System.out.println("connection error: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads one request; host is the CONNECT target when inside a tunnel. */
	static Req readRequest(InputStream in, String tunnelHost) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) return null;
		Req r = new Req();
		String[] p = line.split(" ");
		r.method = p[0];
		r.target = p[1];
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			int c = h.indexOf(':');
			if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
		}
		if ("CONNECT".equals(r.method)) return r;
		String t = r.target;
		if (t.startsWith("http://") || t.startsWith("https://")) {
			r.scheme = t.substring(0, t.indexOf(':'));
			t = t.substring(t.indexOf("//") + 2);
			int sl = t.indexOf('/');
			r.host = sl < 0 ? t : t.substring(0, sl);
			t = sl < 0 ? "/" : t.substring(sl);
		} else {
			r.scheme = "http";
			r.host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "");
		}
		if (r.host.indexOf(':') > 0) r.host = r.host.substring(0, r.host.indexOf(':'));
		int q = t.indexOf('?');
		r.path = q < 0 ? t : t.substring(0, q);
		if (q >= 0) parseQuery(t.substring(q + 1), r.query);
		r.body = readBody(in, r.headers);
		String type = r.headers.getOrDefault("content-type", "");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(r.body, StandardCharsets.UTF_8), r.form);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		}
		return r;
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') break;
			if (c != '\r') b.write(c);
		}
		if (c < 0 && b.size() == 0) return null;
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in);
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (!readLine(in).isEmpty()) {
					}
					return b.toByteArray();
				}
				b.write(readFully(in, n));
				readLine(in);
			}
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : readFully(in, Integer.parseInt(len));
	}

	static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int k = in.read(b, off, n - off);
			if (k < 0) throw new IOException("body cut short");
			off += k;
		}
		return b;
	}

	/** Decodes a=b&c=d; a value that is not valid percent-encoding (raw JSON in a page URL) is kept as it is. */
	static void parseQuery(String q, Map<String, String> into) {
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e);
			String v = e < 0 ? "" : kv.substring(e + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception ignored) {
			}
			into.put(k, v);
		}
	}

	static void parseMultipart(Req r, String boundary) {
		byte[] body = r.body;
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				r.files.put(name, content);
				r.fileNames.put(name, fileName);
			} else if (name != null) {
				r.form.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int st = i + key.length() + 3;
		return head.substring(st, head.indexOf('"', st));
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** The app's codec: gzip the UTF-8 bytes, then Base64. */
	static String encode(String json) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(b)) {
				g.write(json.getBytes(StandardCharsets.UTF_8));
			}
			return Base64.getEncoder().encodeToString(b.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String decode(String text) throws IOException {
		byte[] z = Base64.getMimeDecoder().decode(text);
		try (GZIPInputStream g = new GZIPInputStream(new java.io.ByteArrayInputStream(z))) {
			return new String(g.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static class Req {
		String method, target, scheme, host, path;
		Map<String, String> headers = new HashMap<>();
		Map<String, String> query = new HashMap<>();
		Map<String, String> form = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		byte[] body;

		String lastSegment() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		String cookie(String name) {
			String c = headers.get("cookie");
			if (c == null) return null;
			for (String part : c.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
			return null;
		}
	}

	static class Resp {
		int status = 200;
		String type;
		byte[] body;
		String cookie;

		static Resp bytes(int status, String type, byte[] body) {
			Resp r = new Resp();
			r.status = status;
			r.type = type;
			r.body = body;
			return r;
		}

		static Resp text(int status, String type, String body) {
			return bytes(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}
}
