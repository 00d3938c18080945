/*
 * Stand-in for the Facebook Graph API's friends list (graph.facebook.com/<version>/me/friends), part
 * of the stand-in server: GET /graph/me/friends?access_token=... answers the Graph JSON shape
 * {"data":[{"id":"..","name":".."},...],"paging":{...},"summary":{"total_count":n}} on one line, with
 * the friends of the stand-in user kept in memory (setFriends; a few sample friends by default).
 * The "fields" parameter chooses among id and name. A missing access token answers a Graph OAuth
 * error with HTTP 400.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FriendsService {

	private final Map<String, String> friends = new LinkedHashMap<String, String>();
	/** When true, each request's connection is closed with no answer, as a failed network would. */
	public volatile boolean dropRequests;

	public FriendsService(StandInServer server) {
		friends.put("100000000000001", "Sample Friend One");
		friends.put("100000000000002", "Sample Friend Two");
		friends.put("100000000000003", "Sample Friend Three");
	}

	/** Replaces the stand-in user's friends: id -> name, in the order given. */
	public synchronized void setFriends(Map<String, String> friendsById) {
		friends.clear();
		if (friendsById != null) {
			friends.putAll(friendsById);
		}
	}

	public void register(HttpServer http) {
		http.createContext("/graph", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					if (!dropRequests) {
						answer(ex);
					}
				} finally {
					ex.close();
				}
			}
		});
	}

	private void answer(HttpExchange ex) throws IOException {
		if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
			error(ex, 405, 100, "GraphMethodException", "Unsupported method " + ex.getRequestMethod());
			return;
		}
		// "/graph/me/friends", optionally with a version: "/graph/v2.3/me/friends"
		String path = ex.getRequestURI().getPath().substring("/graph".length()).replaceFirst("^/v\\d+\\.\\d+", "");
		Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
		String token = query.get("access_token");
		if (!path.equals("/me/friends") && !path.equals("/me/friends/")) {
			error(ex, 404, 803, "OAuthException", "(#803) Some of the aliases you requested do not exist: " + path);
			return;
		}
		// Any non-empty token passes here; the Graph API refuses an invalid or expired one with an
		// OAuthException.
		if (token == null || token.length() == 0) {
			error(ex, 400, 2500, "OAuthException",
					"An active access token must be used to query information about the current user.");
			return;
		}
		String fieldsParam = query.get("fields");
		Set<String> fields = new HashSet<String>(Arrays.asList(
				fieldsParam == null || fieldsParam.length() == 0 ? new String[] { "id", "name" } : fieldsParam.split(",")));
		// All friends come in one page and any limit is ignored, unlike the Graph API, which pages
		// long lists.
		StringBuilder json = new StringBuilder("{\"data\":[");
		int count = 0;
		synchronized (this) {
			for (Map.Entry<String, String> friend : friends.entrySet()) {
				json.append(count++ == 0 ? "{" : ",{");
				json.append("\"id\":").append(quote(friend.getKey()));
				if (fields.contains("name")) {
					json.append(",\"name\":").append(quote(friend.getValue()));
				}
				json.append('}');
			}
		}
		json.append("],\"paging\":{\"cursors\":{\"before\":\"0\",\"after\":").append(quote(String.valueOf(count)))
				.append("}},\"summary\":{\"total_count\":").append(count).append("}}");
		StandInServer.reply(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange ex, int status, int code, String type, String message) throws IOException {
		String json = "{\"error\":{\"message\":" + quote(message) + ",\"type\":" + quote(type) + ",\"code\":" + code + "}}";
		StandInServer.reply(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON string literal (no line breaks, so the answer stays on one line). */
	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
