/*
 * Stand-in for the game's pay server (part of the stand-in server): the
 * endpoints under /pay that the pay code posts to, answering in the shapes that code parses.
 * Orders are kept in memory; getOrders / findOrder / getRequests let a test see what arrived.
 *
 * Every POST carries form field data = Base64(JSON ...) with a "sign" field, an MD5 (lowercase
 * hex) made the way the client makes it; a bad sign, an unknown product or a malformed request is
 * refused with a code other than "1". An order reported again is answered "1" without being
 * credited twice, so a client's resend of a lost answer completes.
 *
 *   GET  /pay/getId?pid=&channel_name=  (GalvitraDgdPay, GalvitraZhdxPay)  {code, msg: channel product id}
 *   POST /pay/dgd             TWM game cash check (GalvitraDgdPay)          {code, msg}
 *   POST /pay/zhdx            Hami check (GalvitraZhdxPay, GalvitraPayMainActivity)  {code, msg}
 *   POST /pay/mycard          MyCard prepay (MyCardPay)                     {code, message: auth code}
 *   POST /pay/mycardCallback  MyCard paid (MyCardPay.sendServer)            {code, message}
 *   POST /pay/google/verify   Google Play check (GooglePayMain)             {code, msg}
 *   POST /pay/gp/prepay       GPPay prepay                                  {code, message: 32-char payload}
 *   POST /pay/gp/consume      GPPay purchase report                         {code, message}
 */
package standin.server;

import com.android.vending.billing.BillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PayService {

	/** Sign key of GalvitraDgdPay.checkPay. */
	static final String DGD_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
	/** Sign key of GalvitraZhdxPay.checkPay. */
	static final String HAMI_SIGN_KEY = "YOUR_APP_KEY";
	/** Sign key of GalvitraPayMainActivity.checkPay (Hami without the pay menu). */
	static final String HAMI_ACTIVITY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
	/** Sign key of MyCardPay. */
	static final String MYCARD_SIGN_KEY = "YOUR_MYCARD_SIGN_KEY";
	/* GooglePayMain and GPPay sign with the app key (manifest TALDATEC_APPKEY = server.appKey). */

	public static final String CHANNEL_DGD = "dgd";
	public static final String CHANNEL_HAMI = "hami";
	public static final String CHANNEL_MYCARD = "mycard";
	public static final String CHANNEL_GOOGLE = "google";
	public static final String CHANNEL_GP = "gp";

	public static final String STATUS_PREPAID = "prepaid";
	public static final String STATUS_PAID = "paid";

	/** A product the game sells, with its id in each pay channel. */
	public static class Product {
		public final String productId;
		public final String amount;
		public final Map<String, String> channelIds = new LinkedHashMap<String, String>();

		Product(String productId, String amount) {
			this.productId = productId;
			this.amount = amount;
			channelIds.put(CHANNEL_DGD, "twm." + productId);
			channelIds.put(CHANNEL_HAMI, "hami." + productId);
		}
	}

	/** An order as the server saw it. */
	public static class Order {
		public final String channel;
		/** The order id the client named: TWM trans no, Hami orderID, MyCard/GPPay client order id, Google order id. */
		public final String orderId;
		/** The game's product id (null when the request names none, as Hami's). */
		public final String productId;
		public final String userName;
		public final String serverId;
		public final String amount;
		public final String customInfo;
		/** MyCard auth code or GPPay payload handed out at prepay; Hami receipt; Google order id for GPPay. */
		public volatile String token;
		public volatile String status;

		Order(String channel, String orderId, String productId, String userName, String serverId, String amount,
				String customInfo, String token, String status) {
			this.channel = channel;
			this.orderId = orderId;
			this.productId = productId;
			this.userName = userName;
			this.serverId = serverId;
			this.amount = amount;
			this.customInfo = customInfo;
			this.token = token;
			this.status = status;
		}

		@Override
		public String toString() {
			return channel + " order " + orderId + " (" + productId + ", " + userName + "): " + status;
		}
	}

	private final StandInServer server;
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<String[]> requests = new ArrayList<String[]>();

	public PayService(StandInServer server) {
		this.server = server;
		addProduct("gem_60", "30");
		addProduct("gem_300", "150");
		addProduct("standin.month.card", "150");
	}

	public void register(HttpServer http) {
		http.createContext("/pay", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	/** Adds (or replaces) a product; its TWM id is "twm." + productId, its Hami id "hami." + productId. */
	public synchronized Product addProduct(String productId, String amount) {
		Product p = new Product(productId, amount);
		products.put(productId, p);
		return p;
	}

	/** All orders so far, oldest first. */
	public synchronized List<Order> getOrders() {
		return new ArrayList<Order>(orders);
	}

	/** The order of a channel with the given order id, or null. */
	public synchronized Order findOrder(String channel, String orderId) {
		for (Order o : orders) {
			if (o.channel.equals(channel) && o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** Every request so far as {path, decoded JSON of data (or the query for GET)}, oldest first. */
	public synchronized List<String[]> getRequests() {
		return new ArrayList<String[]>(requests);
	}

	/** Forgets orders and requests (products stay). */
	public synchronized void clear() {
		orders.clear();
		requests.clear();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JSONObject answer;
		try {
			if (path.equals("/pay/getId")) {
				String query = ex.getRequestURI().getRawQuery();
				record(path, query == null ? "" : query);
				answer = getId(StandInServer.form(query));
			} else {
				String body = new String(StandInServer.body(ex), StandardCharsets.UTF_8);
				JSONObject req = decode(StandInServer.form(body).get("data"));
				record(path, req == null ? body : req.toString());
				if (req == null) {
					answer = answer("0", "msg", "data is missing or not Base64 JSON");
				} else if (path.equals("/pay/dgd")) {
					answer = dgd(req);
				} else if (path.equals("/pay/zhdx")) {
					answer = zhdx(req);
				} else if (path.equals("/pay/mycard")) {
					answer = myCard(req);
				} else if (path.equals("/pay/mycardCallback")) {
					answer = myCardCallback(req);
				} else if (path.equals("/pay/google/verify")) {
					answer = googleVerify(req);
				} else if (path.equals("/pay/gp/prepay")) {
					answer = gpPrepay(req);
				} else if (path.equals("/pay/gp/consume")) {
					answer = gpConsume(req);
				} else {
					StandInServer.reply(ex, 404, "text/plain; charset=utf-8",
							("no such pay endpoint: " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		} catch (JSONException e) {
			answer = answer("0", "msg", "bad request: " + e.getMessage());
		}
		StandInServer.reply(ex, 200, "application/json; charset=utf-8",
				answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Channel product id of a game product: {code "1", msg id}. */
	private synchronized JSONObject getId(Map<String, String> query) {
		Product p = products.get(query.get("pid"));
		String channelId = p == null ? null : p.channelIds.get(query.get("channel_name"));
		if (channelId == null) {
			return answer("0", "msg", "unknown product or channel");
		}
		return answer("1", "msg", channelId);
	}

	/** TWM game cash: sign = MD5(userName + productId + uid + transId + key), productId the TWM id. */
	private synchronized JSONObject dgd(JSONObject req) {
		String userName = req.optString("userName");
		String twmId = req.optString("productId");
		String uid = req.optString("uid");
		String transId = req.optString("transId");
		if (!StandInServer.md5(userName + twmId + uid + transId + DGD_SIGN_KEY).equals(req.optString("sign"))) {
			return answer("0", "msg", "bad sign");
		}
		Product p = byChannelId(CHANNEL_DGD, twmId);
		if (p == null || transId.length() == 0) {
			return answer("0", "msg", "unknown product or transaction");
		}
		Order old = findOrder(CHANNEL_DGD, transId);
		if (old != null) {
			return old.productId.equals(p.productId) ? answer("1", "msg", "already credited")
					: answer("0", "msg", "transaction belongs to another product");
		}
		orders.add(new Order(CHANNEL_DGD, transId, p.productId, userName, req.optString("serverId"), p.amount,
				req.optString("customInfo"), uid, STATUS_PAID));
		return answer("1", "msg", "ok");
	}

	/** Hami: sign = MD5(userName + serverId + orderID + key); either Hami caller's key is accepted. */
	private synchronized JSONObject zhdx(JSONObject req) {
		String userName = req.optString("userName");
		String serverId = req.optString("serverId");
		String orderId = req.optString("orderID");
		String receipt = req.optString("authReceipt");
		String sign = req.optString("sign");
		if (!StandInServer.md5(userName + serverId + orderId + HAMI_SIGN_KEY).equals(sign)
				&& !StandInServer.md5(userName + serverId + orderId + HAMI_ACTIVITY_SIGN_KEY).equals(sign)) {
			return answer("0", "msg", "bad sign");
		}
		if (orderId.length() == 0 || receipt.length() == 0) {
			return answer("0", "msg", "order or receipt missing");
		}
		for (Order o : orders) {
			if (o.channel.equals(CHANNEL_HAMI) && receipt.equals(o.token)) {
				return answer("1", "msg", "already credited");
			}
		}
		orders.add(new Order(CHANNEL_HAMI, orderId, null, userName, serverId, null, req.optString("customInfo"),
				receipt, STATUS_PAID));
		return answer("1", "msg", "ok");
	}

	/** MyCard prepay: sign = MD5(userName + orderidClient + requestId + chargeMoney + key). */
	private synchronized JSONObject myCard(JSONObject req) {
		String userName = req.optString("userName");
		String orderId = req.optString("orderidClient");
		String requestId = req.optString("requestId");
		String money = req.optString("chargeMoney");
		if (!StandInServer.md5(userName + orderId + requestId + money + MYCARD_SIGN_KEY).equals(req.optString("sign"))) {
			return answer("0", "message", "bad sign");
		}
		Product p = products.get(req.optString("ItemCode"));
		if (p == null || orderId.length() == 0) {
			return answer("0", "message", "unknown product or order");
		}
		Order old = findOrder(CHANNEL_MYCARD, orderId);
		if (old != null) {
			return STATUS_PREPAID.equals(old.status) && p.productId.equals(old.productId)
					? answer("1", "message", old.token) : answer("0", "message", "order already used");
		}
		String authCode = "AUTH" + UUID.randomUUID().toString().replace("-", "");
		orders.add(new Order(CHANNEL_MYCARD, orderId, p.productId, userName, req.optString("gatewayId"), money,
				req.optString("customInfo"), authCode, STATUS_PREPAID));
		return answer("1", "message", authCode);
	}

	/** MyCard paid: sign = MD5(orderidClient + key); the prepaid order becomes paid. */
	private synchronized JSONObject myCardCallback(JSONObject req) {
		String orderId = req.optString("orderidClient");
		if (!StandInServer.md5(orderId + MYCARD_SIGN_KEY).equals(req.optString("sign"))) {
			return answer("0", "message", "bad sign");
		}
		Order o = findOrder(CHANNEL_MYCARD, orderId);
		if (o == null) {
			return answer("0", "message", "unknown order");
		}
		o.status = STATUS_PAID;
		return answer("1", "message", "ok");
	}

	/** Google Play: sign = MD5(userName + serverId + orderId + productId + app key), then the purchase itself. */
	private synchronized JSONObject googleVerify(JSONObject req) throws JSONException {
		String userName = req.optString("userName");
		String serverId = req.optString("serverId");
		String orderId = req.optString("orderId");
		String productId = req.optString("productId");
		if (!StandInServer.md5(userName + serverId + orderId + productId + server.appKey).equals(req.optString("sign"))) {
			return answer("0", "msg", "bad sign");
		}
		String purchaseData = req.optString("purchaseData");
		if (!BillingService.verifySignature(purchaseData, req.optString("signature"))) {
			return answer("0", "msg", "purchase signature does not match");
		}
		JSONObject purchase = new JSONObject(purchaseData);
		Product p = products.get(productId);
		if (p == null || !productId.equals(purchase.optString("productId")) || !orderId.equals(purchase.optString("orderId"))
				|| purchase.optInt("purchaseState", -1) != 0
				|| !req.optString("customInfo").equals(purchase.optString("developerPayload"))) {
			return answer("0", "msg", "unknown product or purchase does not match");
		}
		if (findOrder(CHANNEL_GOOGLE, orderId) != null) {
			return answer("1", "msg", "already credited");
		}
		orders.add(new Order(CHANNEL_GOOGLE, orderId, productId, userName, serverId, p.amount,
				req.optString("customInfo"), purchase.optString("purchaseToken"), STATUS_PAID));
		return answer("1", "msg", "ok");
	}

	/** GPPay prepay: sign = MD5(appId + orderId + productId + amount + app key); answers a 32-char payload. */
	private synchronized JSONObject gpPrepay(JSONObject req) {
		String appId = req.optString("appId");
		String orderId = req.optString("orderId");
		String productId = req.optString("productId");
		String amount = req.optString("amount");
		if (!StandInServer.md5(appId + orderId + productId + amount + server.appKey).equals(req.optString("sign"))) {
			return answer("0", "message", "bad sign");
		}
		if (!products.containsKey(productId) || orderId.length() == 0) {
			return answer("0", "message", "unknown product or order");
		}
		Order old = findOrder(CHANNEL_GP, orderId);
		if (old != null) {
			return STATUS_PREPAID.equals(old.status) && productId.equals(old.productId)
					? answer("1", "message", old.token) : answer("0", "message", "order already used");
		}
		String payload = UUID.randomUUID().toString().replace("-", "");
		orders.add(new Order(CHANNEL_GP, orderId, productId, null, appId, amount, req.optString("customInfo"), payload,
				STATUS_PREPAID));
		return answer("1", "message", payload);
	}

	/** GPPay purchase report: sign = MD5(appId + orderId + payload + Google order id + app key). */
	private synchronized JSONObject gpConsume(JSONObject req) throws JSONException {
		String appId = req.optString("appId");
		String orderId = req.optString("orderId");
		String payload = req.optString("payload");
		String purchaseData = req.optString("purchaseData");
		JSONObject purchase = new JSONObject(purchaseData);
		String googleOrderId = purchase.optString("orderId");
		if (!StandInServer.md5(appId + orderId + payload + googleOrderId + server.appKey).equals(req.optString("sign"))) {
			return answer("0", "message", "bad sign");
		}
		if (!BillingService.verifySignature(purchaseData, req.optString("signature"))) {
			return answer("0", "message", "purchase signature does not match");
		}
		Order o = findOrder(CHANNEL_GP, orderId);
		if (o == null || !o.token.equals(payload) || !payload.equals(purchase.optString("developerPayload"))
				|| !o.productId.equals(purchase.optString("productId")) || purchase.optInt("purchaseState", -1) != 0) {
			return answer("0", "message", "unknown order or purchase does not match");
		}
		o.status = STATUS_PAID;
		return answer("1", "message", "ok");
	}

	private Product byChannelId(String channel, String channelId) {
		for (Product p : products.values()) {
			if (channelId.equals(p.channelIds.get(channel))) {
				return p;
			}
		}
		return null;
	}

	private synchronized void record(String path, String text) {
		requests.add(new String[] { path, text });
	}

	/** Base64 (with or without line breaks) of a UTF-8 JSON object; null when it is not one. */
	private static JSONObject decode(String data) {
		if (data == null || data.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject answer(String code, String messageKey, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put(messageKey, message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
