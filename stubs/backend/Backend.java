package backend;

import java.io.ByteArrayOutputStream;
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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's backend, run in its own JVM: java backend.Backend <port> <PKCS12 keystore>.
 * It is reached as an HTTP proxy (http.proxyHost / https.proxyHost); https comes as CONNECT and is
 * answered with TLS from the keystore (password and alias "backend"). All hosts are one backend.
 */
public class Backend {
	private static final char[] PASS = "backend".toCharArray();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		SSLSocketFactory tls = ssl.getSocketFactory();
		Api api = new Api(new Store());
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("backend on 127.0.0.1:" + port);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s, tls, api)).start();
		}
	}

	private static void serve(Socket s, SSLSocketFactory tls, Api api) {
		try (Socket raw = s) {
			Socket c = raw;
			Request r = read(c.getInputStream());
			if (r != null && r.method.equals("CONNECT")) {
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
				SSLSocket ss = (SSLSocket) tls.createSocket(raw, r.host, raw.getPort(), true);
				ss.setUseClientMode(false);
				c = ss;
				r = read(c.getInputStream());
			}
			if (r == null) {
				return;
			}
			if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
			}
			r.body = body(c.getInputStream(), r.headers);
			String type = r.headers.get("content-type");
			if (!r.method.equals("PUT") && type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			Api.Reply reply = api.handle(r.method, r.host, r.path, r.params, r.body);
			if (c == raw && !r.path.startsWith("/control/")) {
				// what anyone on the path reads of a plain request
				api.wire(r.line + "\n" + new String(r.body, StandardCharsets.UTF_8) + "\n" + new String(reply.body, StandardCharsets.UTF_8) + "\n");
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
					+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
			System.out.println(r.method + " " + r.host + r.path + " -> " + reply.status);
		} catch (Exception e) {
			System.out.println("connection failed: " + e);
		}
	}

	static class Request {
		String line;
		String method;
		String host;
		String path;
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		byte[] body;
	}

	/** The request line and the headers; the target in proxy form, origin form or CONNECT form. */
	private static Request read(InputStream in) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		String[] parts = line.split(" ");
		Request r = new Request();
		r.line = line;
		r.method = parts[0];
		String target = parts[1];
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int i = h.indexOf(':');
			if (i > 0) {
				r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
		}
		if (r.method.equals("CONNECT")) {
			r.host = target.split(":")[0];
			return r;
		}
		r.host = r.headers.get("host");
		int scheme = target.indexOf("://");
		if (scheme > 0) {
			int slash = target.indexOf('/', scheme + 3);
			r.host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		if (r.host != null) {
			r.host = r.host.split(":")[0];
		}
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			params(target.substring(q + 1), r.params);
		}
		return r;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
	}

	private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
				b.write(in.readNBytes(n));
				line(in);
			}
			for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
			}
			return b.toByteArray();
		}
		String length = headers.get("content-length");
		return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
	}

	/** UTF-8 urlencoded pairs; a bare name is an empty value. */
	private static void params(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			into.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}
}
