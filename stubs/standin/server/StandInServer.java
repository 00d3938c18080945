/*
 * Stand-in server: the game's account server (XML-RPC), pay server, GCM token endpoint and Facebook
 * friends list, served on 127.0.0.1 so that no run or test calls an outside address. It is not the
 * real server; it keeps everything in memory.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	public static final int PORT = 18090;

	private static StandInServer sInstance;

	private final HttpServer mServer;
	public final String appKey;
	public final AccountService accounts;
	public final PayService pay;
	public final GcmService gcm;
	public final FriendsService friends;

	private StandInServer(String appKey) throws IOException {
		this.appKey = appKey;
		HttpServer http = null;
		for (int i = 0; http == null; i++) {
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (java.net.BindException e) {
				// another test JVM on this machine holds the port; wait until it ends
				if (i > 3000) throw e;
				try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
			}
		}
		mServer = http;
		accounts = new AccountService(this);
		accounts.register(mServer);
		pay = new PayService(this);
		pay.register(mServer);
		gcm = new GcmService(this);
		gcm.register(mServer);
		friends = new FriendsService(this);
		friends.register(mServer);
		mServer.start();
	}

	/** Starts the server once per process; the app key must be the manifest's TALDATEC_APPKEY. */
	public static synchronized StandInServer start(String appKey) throws IOException {
		if (sInstance == null) {
			sInstance = new StandInServer(appKey);
		}
		return sInstance;
	}

	static byte[] md5Bytes(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 as 32 lowercase hex digits, as the client's com.taldatec.util.MD5 makes it. */
	static String md5(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5Bytes(text)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Reads a request body. */
	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Parses a query string or a form body (application/x-www-form-urlencoded). */
	static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	/** Sends a reply with the given content type. */
	static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/** Starts the server on its own: java standin.server.StandInServer TALDATEC_APPKEY */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java standin.server.StandInServer <the manifest's TALDATEC_APPKEY>");
			System.exit(2);
		}
		start(args[0]);
		System.out.println("stand-in server on http://127.0.0.1:" + PORT);
	}
}
