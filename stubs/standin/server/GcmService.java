/*
 * Stand-in for the game's GCM token endpoint and push picture host, part of the stand-in server:
 * POST /gcm/register with the form fields userInfo and registrationId keeps both in `registrations`
 * (so a test can see what arrived) and answers {"code":"1"} ({"code":"0"} when registrationId is
 * missing). GET /img/<anything> answers a small PNG made in memory (no java.awt, so it also runs
 * inside Robolectric); its colour follows the name.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GcmService {

	/** Every registration that arrived, in order: {userInfo, registrationId}. */
	public final List<String[]> registrations = Collections.synchronizedList(new ArrayList<String[]>());

	private static final int IMAGE_SIZE = 16;

	public GcmService(StandInServer server) {
	}

	public void register(HttpServer http) {
		http.createContext("/gcm", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					gcm(ex);
				} finally {
					ex.close();
				}
			}
		});
		http.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
						StandInServer.reply(ex, 200, "image/png", png(ex.getRequestURI().getPath().hashCode()));
					} else {
						text(ex, 405, "{\"code\":\"0\",\"message\":\"method not allowed\"}");
					}
				} finally {
					ex.close();
				}
			}
		});
	}

	private void gcm(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.equals("/gcm/register") && !path.equals("/gcm/register/")) {
			text(ex, 404, "{\"code\":\"0\",\"message\":\"not found\"}");
			return;
		}
		if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
			text(ex, 405, "{\"code\":\"0\",\"message\":\"method not allowed\"}");
			return;
		}
		Map<String, String> form = StandInServer.form(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
		String userInfo = form.get("userInfo");
		String registrationId = form.get("registrationId");
		if (registrationId == null || registrationId.length() == 0) {
			text(ex, 200, "{\"code\":\"0\",\"message\":\"registrationId missing\"}");
			return;
		}
		registrations.add(new String[] { userInfo, registrationId });
		System.out.println("[stand-in server] gcm register " + registrationId + " userInfo " + userInfo);
		text(ex, 200, "{\"code\":\"1\"}");
	}

	private static void text(HttpExchange ex, int status, String json) throws IOException {
		StandInServer.reply(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A IMAGE_SIZE x IMAGE_SIZE RGB PNG: a diagonal two-colour pattern whose colours follow seed. */
	static byte[] png(int seed) throws IOException {
		int r = 64 + ((seed >>> 16) & 0x7f), g = 64 + ((seed >>> 8) & 0x7f), b = 64 + (seed & 0x7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < IMAGE_SIZE; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < IMAGE_SIZE; x++) {
				boolean light = ((x + y) / 4) % 2 == 0;
				raw.write(light ? 255 - r / 2 : r);
				raw.write(light ? 255 - g / 2 : g);
				raw.write(light ? 255 - b / 2 : b);
			}
		}
		Deflater deflater = new Deflater(); // zlib format, as PNG wants
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();

		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, IMAGE_SIZE);
		writeInt(ihdr, IMAGE_SIZE);
		ihdr.write(8); // bit depth
		ihdr.write(2); // colour type: RGB
		ihdr.write(0); // compression
		ihdr.write(0); // filter method
		ihdr.write(0); // no interlace

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
