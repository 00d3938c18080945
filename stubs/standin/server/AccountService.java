/*
 * Stand-in for the game's account server (XML-RPC handler "overseamid" at /overseamid/xmlRpcServerServlet):
 * a plain stand-in, written from what ConnectThread, LKSdkPlatform, the galvitra login/register/bind/Facebook/
 * Google screens and com.lk.sdk.utils.AccountManager send and parse. Accounts live in memory only.
 * Served with xmlrpc 2.0.1's own org.apache.xmlrpc.XmlRpcServer inside the stand-in HttpServer.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountService {

	public static final String CONTEXT = "/overseamid/xmlRpcServerServlet";

	/** Account kinds, the same numbers the client sends as register/login type. */
	public static final int TYPE_ACCOUNT = 1;
	public static final int TYPE_VISITOR = 2;
	public static final int TYPE_GOOGLE = 10;
	public static final int TYPE_FACEBOOK = 11;

	/** Result codes the client code checks. */
	public static final int OK = 1;
	public static final int NOT_LEGAL = -100;
	public static final int LOGGED_OUT = -1100;
	public static final int NO_ACCOUNT = -1201;
	public static final int WRONG_PASSWORD = -1402;
	/** Name taken in a bind (GalvitraAccountBind checks -1406). */
	public static final int BIND_NAME_TAKEN = -1406;
	public static final int EXISTS = -1407;
	/** Visitor or game account already bound/related (LKDialogRG/RFProgress check -1408). */
	public static final int ALREADY_RELATED = -1408;

	/** One account of the server. */
	public static class Account {
		private final String passportName;
		private final int type;
		private final String deviceId;
		/** Type 1, 10, 11: the digest the client sent at register (e.g. MD5(name + " " + password)). */
		private String passwordDigest;
		/** Type 2: the visitor's password, handed to the client at register and by getAccountById. */
		private String visitorPassword;
		/** Type 10, 11: the third-party id the account was registered with. */
		private String thirdId;
		/** Type 2: the e-mail account this visitor was bound to, or null. */
		private String bindPassportName;
		private String token;
		private boolean loggedOut;

		Account(String passportName, int type, String deviceId) {
			this.passportName = passportName;
			this.type = type;
			this.deviceId = deviceId;
		}

		public String getPassportName() {
			return passportName;
		}

		public int getType() {
			return type;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public String getVisitorPassword() {
			return visitorPassword;
		}

		public String getThirdId() {
			return thirdId;
		}

		public String getBindPassportName() {
			return bindPassportName;
		}

		/** The token of the last successful login or register, or null. */
		public String getToken() {
			return token;
		}

		@Override
		public String toString() {
			return passportName + " (type " + type + ", device " + deviceId + ")";
		}
	}

	private final StandInServer mServer;
	private final XmlRpcServer mXmlRpc = new XmlRpcServer();
	private final SecureRandom mRandom = new SecureRandom();

	/** passportName (lower case) -> account, in creation order. */
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	/** type + ":" + third-party id -> passportName, from registerRelevancePassport. */
	private final Map<String, String> mRelations = new LinkedHashMap<String, String>();
	/** Addresses a password mail was sent to, oldest first. */
	private final List<String> mMails = new ArrayList<String>();
	/** Names of the XML-RPC methods called, oldest first. */
	private final List<String> mCalls = new ArrayList<String>();
	/** Test only: when true, getAccountById answers an error code in place of the account list, as a failing server would. */
	public volatile boolean failGetAccountById;
	/** Test only: when true, third-party registrations are refused (-100). */
	public volatile boolean refuseThirdRegister;

	public AccountService(StandInServer server) {
		mServer = server;
		mXmlRpc.addHandler("overseamid", new Rpc(this));
	}

	public void register(HttpServer http) {
		http.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
						StandInServer.reply(ex, 405, "text/plain", "POST an XML-RPC call".getBytes(StandardCharsets.UTF_8));
						return;
					}
					byte[] answer = mXmlRpc.execute(new ByteArrayInputStream(StandInServer.body(ex)));
					StandInServer.reply(ex, 200, "text/xml", answer);
				} finally {
					ex.close();
				}
			}
		});
	}

	// ------------------------------------------------------------------ accessors for runs and tests

	/** All accounts by lower-case passport name (a read-only live view; read it while no call runs). */
	public synchronized Map<String, Account> accounts() {
		return Collections.unmodifiableMap(mAccounts);
	}

	/** The account with this passport name (any case), or null. */
	public synchronized Account account(String passportName) {
		return passportName == null ? null : mAccounts.get(passportName.toLowerCase());
	}

	/** The accounts made on this device: its visitor first, then its e-mail accounts. */
	public synchronized List<Account> deviceAccounts(String deviceId) {
		List<Account> list = new ArrayList<Account>();
		Account visitor = visitorOf(deviceId);
		if (visitor != null) {
			list.add(visitor);
		}
		for (Account a : mAccounts.values()) {
			if (a.type == TYPE_ACCOUNT && a.deviceId != null && a.deviceId.equals(deviceId)) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * Makes an e-mail account as the register dialog would; the login dialog then signs in with
	 * the same name (same case) and password.
	 */
	public synchronized Account createAccount(String passportName, String password, String deviceId) {
		Account a = new Account(passportName.toLowerCase(), TYPE_ACCOUNT, deviceId);
		a.passwordDigest = StandInServer.md5(passportName + " " + password);
		mAccounts.put(a.passportName, a);
		return a;
	}

	/** Makes (or returns) the visitor account of a device, as a first quick login would. */
	public synchronized Account createVisitor(String deviceId) {
		Account a = visitorOf(deviceId);
		if (a == null) {
			a = new Account(uniqueName("taldatec", 6), TYPE_VISITOR, deviceId);
			a.visitorPassword = randomText(12);
			mAccounts.put(a.passportName, a);
		}
		return a;
	}

	/** Marks an account logged out (login answers -1100) or usable again. */
	public synchronized void setLoggedOut(String passportName, boolean loggedOut) {
		Account a = account(passportName);
		if (a == null) {
			throw new IllegalArgumentException("no account " + passportName);
		}
		a.loggedOut = loggedOut;
	}

	/** The passport name a login token was given to, or null. */
	public synchronized String nameForToken(String token) {
		if (token == null) {
			return null;
		}
		for (Account a : mAccounts.values()) {
			if (token.equals(a.token)) {
				return a.passportName;
			}
		}
		return null;
	}

	/** Third-party relations: type + ":" + third-party id -> passport name. */
	public synchronized Map<String, String> relations() {
		return new LinkedHashMap<String, String>(mRelations);
	}

	/** The address of the last password mail, or null. */
	public synchronized List<String> mails() {
		return new ArrayList<String>(mMails);
	}

	/** The XML-RPC method names called so far, e.g. "login". */
	public synchronized List<String> calls() {
		return new ArrayList<String>(mCalls);
	}

	/** Forgets every account, relation, mail and call and turns the test switches off (the server lives for the whole process). */
	public synchronized void reset() {
		mAccounts.clear();
		mRelations.clear();
		mMails.clear();
		mCalls.clear();
		failGetAccountById = false;
		refuseThirdRegister = false;
	}

	// ------------------------------------------------------------------ the XML-RPC methods

	/**
	 * The handler object xmlrpc 2.0.1 calls by reflection: public methods whose parameter types
	 * are those of the values the client puts in its Vector (String, Integer -> int). Each answers
	 * a JSON text.
	 */
	public static class Rpc {
		private final AccountService mService;

		Rpc(AccountService service) {
			mService = service;
		}

		/** LKSdkPlatform.findVisitorAccount, AccountManager.getAccountById: device id, app id, ip, key(device id). */
		public String getAccountById(String deviceId, int appId, String ip, String key) {
			return mService.getAccountById(deviceId, key);
		}

		/** Account register (type 1, GalviTraRegister) and visitor register (type 2, GalviTraLoginingDialog, AccountManager). */
		public String registerUser(String name, String password, int type, int appId, String deviceId, String ip,
				String key) {
			return mService.registerUser(name, password, type, deviceId, key);
		}

		/** Third-party register: Google (10: account id, token) and Facebook (11: token, token). */
		public String registerUser(String thirdId, String thirdToken, String password, int type, int appId,
				String deviceId, String ip, String key) {
			return mService.registerThird(thirdId, password, type, deviceId, key);
		}

		/** Every login: name, wrapped password, type (1, 2, 10, 11), ip, key(name). */
		public String login(String name, String password, int type, String ip, String key) {
			return mService.login(name, password, type, key);
		}

		/** GalvitraAccountBind: visitor name, new e-mail name, wrapped MD5(name + " " + password), app id, device id, ip, key(visitor). */
		public String bindPassportName(String visitor, String passportName, String password, int appId,
				String deviceId, String ip, String key) {
			return mService.bindPassportName(visitor, passportName, password, deviceId, key);
		}

		/** GalviTraLoginingDialog.findBindAccout: device id, app id, ip, key(device id). */
		public String getBindPassportById(String deviceId, int appId, String ip, String key) {
			return mService.getBindPassportById(deviceId, key);
		}

		/** GalviTraLoginDialog.sendEmail: e-mail (lower case), app id, ip, key(e-mail as typed). */
		public String sendMailUpdatePwd(String email, int appId, String ip, String key) {
			return mService.sendMailUpdatePwd(email, key);
		}

		/** AccountManager.relaThirdAccount: passport name, third-party id, token, type, app id, ip, key(passport name). */
		public String registerRelevancePassport(String passportName, String thirdId, String token, int type,
				int appId, String ip, String key) {
			return mService.registerRelevancePassport(passportName, thirdId, type, key);
		}

		/** AccountManager.retriveAccount: third-party id, token, type, app id, ip, key(third-party id). */
		public String getPassNameByrelName(String thirdId, String token, int type, int appId, String ip, String key) {
			return mService.getPassNameByrelName(thirdId, type, key);
		}
	}

	synchronized String getAccountById(String deviceId, String key) {
		mCalls.add("getAccountById");
		if (failGetAccountById || !keyMatches(key, deviceId)) {
			return result(NOT_LEGAL);
		}
		JSONArray list = new JSONArray();
		for (Account a : deviceAccounts(deviceId)) {
			JSONObject item = new JSONObject();
			put(item, "passportName", a.passportName);
			if (a.type == TYPE_VISITOR) {
				// the visitor's own password, sent back as is by the next visitor login
				put(item, "password", a.visitorPassword);
				put(item, "state", a.bindPassportName != null ? 1 : 0);
			} else {
				put(item, "state", 1);
			}
			list.put(item);
		}
		JSONObject json = new JSONObject();
		put(json, "result", list);
		return json.toString();
	}

	synchronized String registerUser(String name, String password, int type, String deviceId, String key) {
		mCalls.add("registerUser");
		if (!keyMatches(key, name) || isEmpty(name)) {
			return result(NOT_LEGAL);
		}
		Account a;
		if (type == TYPE_ACCOUNT) {
			String digest = unwrap(password);
			if (isEmpty(digest)) {
				return result(NOT_LEGAL);
			}
			if (mAccounts.containsKey(name.toLowerCase())) {
				return result(EXISTS);
			}
			a = new Account(name.toLowerCase(), TYPE_ACCOUNT, deviceId);
			a.passwordDigest = digest;
			mAccounts.put(a.passportName, a);
		} else if (type == TYPE_VISITOR) {
			// one visitor per device; the sent name ("taldatec") is the stem of the made name
			a = visitorOf(deviceId);
			if (a == null) {
				a = new Account(uniqueName(name.toLowerCase(), 6), TYPE_VISITOR, deviceId);
				a.visitorPassword = randomText(12);
				mAccounts.put(a.passportName, a);
			}
		} else {
			return result(NOT_LEGAL);
		}
		a.token = randomText(32);
		return registered(OK, a);
	}

	synchronized String registerThird(String thirdId, String password, int type, String deviceId, String key) {
		mCalls.add("registerUser");
		if (refuseThirdRegister || !keyMatches(key, thirdId) || isEmpty(thirdId) || (type != TYPE_GOOGLE && type != TYPE_FACEBOOK)) {
			return result(NOT_LEGAL);
		}
		String digest = unwrap(password);
		if (isEmpty(digest)) {
			return result(NOT_LEGAL);
		}
		for (Account a : mAccounts.values()) {
			if (a.type == type && thirdId.equals(a.thirdId)) {
				// the client reads info.passportName from this answer too and logs in with it
				a.token = randomText(32);
				return registered(EXISTS, a);
			}
		}
		Account a = new Account(uniqueName(type == TYPE_GOOGLE ? "ggg" : "facebook", 8), type, deviceId);
		a.thirdId = thirdId;
		a.passwordDigest = digest;
		a.token = randomText(32);
		mAccounts.put(a.passportName, a);
		return registered(OK, a);
	}

	synchronized String login(String name, String password, int type, String key) {
		mCalls.add("login");
		String sent = unwrap(password);
		if (!keyMatches(key, name) || isEmpty(name) || sent == null) {
			return result(NOT_LEGAL);
		}
		Account a = mAccounts.get(name.toLowerCase());
		if (a == null || a.type != type) {
			return result(NO_ACCOUNT);
		}
		if (a.loggedOut) {
			return result(LOGGED_OUT);
		}
		// type 1: MD5(name + " " + password); 2: the visitor password; 10, 11: MD5("111111") as registered
		String expected = type == TYPE_VISITOR ? a.visitorPassword : a.passwordDigest;
		if (!sent.equals(expected)) {
			return result(WRONG_PASSWORD);
		}
		a.token = randomText(32);
		JSONObject json = new JSONObject();
		put(json, "result", OK);
		put(json, "token", a.token);
		put(json, "passportName", a.passportName);
		return json.toString();
	}

	synchronized String bindPassportName(String visitorName, String passportName, String password, String deviceId,
			String key) {
		mCalls.add("bindPassportName");
		String digest = unwrap(password);
		if (!keyMatches(key, visitorName) || isEmpty(passportName) || isEmpty(digest)) {
			return result(NOT_LEGAL);
		}
		Account visitor = account(visitorName);
		if (visitor == null || visitor.type != TYPE_VISITOR) {
			return result(NO_ACCOUNT);
		}
		if (visitor.bindPassportName != null) {
			return result(ALREADY_RELATED);
		}
		if (mAccounts.containsKey(passportName.toLowerCase())) {
			return result(BIND_NAME_TAKEN);
		}
		Account a = new Account(passportName.toLowerCase(), TYPE_ACCOUNT, deviceId);
		a.passwordDigest = digest;
		mAccounts.put(a.passportName, a);
		visitor.bindPassportName = a.passportName;
		JSONObject json = new JSONObject();
		put(json, "result", OK);
		put(json, "passportName", visitor.passportName);
		put(json, "bindPassportName", a.passportName);
		return json.toString();
	}

	synchronized String getBindPassportById(String deviceId, String key) {
		mCalls.add("getBindPassportById");
		if (!keyMatches(key, deviceId)) {
			return result(NOT_LEGAL);
		}
		Account visitor = visitorOf(deviceId);
		if (visitor == null) {
			return result(NO_ACCOUNT);
		}
		JSONObject json = new JSONObject();
		put(json, "result", OK);
		put(json, "passportName", visitor.passportName);
		put(json, "bindPassportName", visitor.bindPassportName != null ? visitor.bindPassportName : "");
		return json.toString();
	}

	synchronized String sendMailUpdatePwd(String email, String key) {
		mCalls.add("sendMailUpdatePwd");
		if (!keyMatches(key, email) || isEmpty(email)) {
			return result(NOT_LEGAL);
		}
		Account a = account(email);
		if (a == null || a.type != TYPE_ACCOUNT) {
			return result(NO_ACCOUNT);
		}
		mMails.add(a.passportName);
		System.out.println("[stand-in account server] password mail sent to " + a.passportName);
		JSONObject json = new JSONObject();
		put(json, "result", OK);
		put(json, "info", a.passportName);
		return json.toString();
	}

	synchronized String registerRelevancePassport(String passportName, String thirdId, int type, String key) {
		mCalls.add("registerRelevancePassport");
		if (!keyMatches(key, passportName) || isEmpty(thirdId)) {
			return result(NOT_LEGAL);
		}
		Account a = account(passportName);
		if (a == null) {
			return result(NO_ACCOUNT);
		}
		String relation = type + ":" + thirdId;
		String related = mRelations.get(relation);
		if (related != null) {
			return result(related.equals(a.passportName) ? OK : EXISTS);
		}
		for (Map.Entry<String, String> e : mRelations.entrySet()) {
			if (e.getKey().startsWith(type + ":") && e.getValue().equals(a.passportName)) {
				return result(ALREADY_RELATED);
			}
		}
		mRelations.put(relation, a.passportName);
		return result(OK);
	}

	synchronized String getPassNameByrelName(String thirdId, int type, String key) {
		mCalls.add("getPassNameByrelName");
		if (!keyMatches(key, thirdId)) {
			return result(NOT_LEGAL);
		}
		String related = mRelations.get(type + ":" + thirdId);
		Account a = related == null ? null : mAccounts.get(related);
		if (a == null) {
			return result(NO_ACCOUNT);
		}
		JSONObject json = new JSONObject();
		put(json, "result", OK);
		put(json, "relName", a.passportName);
		// Base64 of the password: the client decodes it and signs in with type 2
		put(json, "password", a.visitorPassword == null ? "" : base64(a.visitorPassword));
		return json.toString();
	}

	// ------------------------------------------------------------------ helpers

	/** Register answer: {"result":..,"info":{"passportName":..[,"password":Base64(visitor password)]},"token":..}. */
	private static String registered(int code, Account a) {
		JSONObject info = new JSONObject();
		put(info, "passportName", a.passportName);
		if (a.type == TYPE_VISITOR) {
			put(info, "password", base64(a.visitorPassword));
		}
		JSONObject json = new JSONObject();
		put(json, "result", code);
		put(json, "info", info);
		put(json, "token", a.token);
		return json.toString();
	}

	private static String result(int code) {
		JSONObject json = new JSONObject();
		put(json, "result", code);
		return json.toString();
	}

	private static void put(JSONObject json, String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Account visitorOf(String deviceId) {
		for (Account a : mAccounts.values()) {
			if (a.type == TYPE_VISITOR && a.deviceId != null && a.deviceId.equals(deviceId)) {
				return a;
			}
		}
		return null;
	}

	/** The key (last parameter of every call) must wrap the call's first value (any case). */
	private boolean keyMatches(String key, String value) {
		String unwrapped = unwrap(key);
		boolean ok = unwrapped != null && value != null && unwrapped.equalsIgnoreCase(value);
		if (!ok) {
			System.err.println("[stand-in account server] key does not wrap \"" + value
					+ "\" (is the server's app key the manifest's TALDATEC_APPKEY?)");
		}
		return ok;
	}

	/**
	 * Undoes com.base.Crypto + Base64: Base64 of UTF-8(timestamp + ":") followed by the
	 * value's UTF-8 bytes XORed with MD5(UTF-8(appKey + timestamp)), the digest repeated. Null when it is
	 * no such text.
	 */
	String unwrap(String wrapped) {
		if (wrapped == null) {
			return null;
		}
		byte[] raw;
		try {
			raw = Base64.getDecoder().decode(wrapped.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = -1;
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == ':') {
				colon = i;
				break;
			}
		}
		if (colon < 0) {
			return null;
		}
		String timestamp = new String(raw, 0, colon, StandardCharsets.UTF_8);
		byte[] digest = StandInServer.md5Bytes(mServer.appKey + timestamp);
		byte[] value = new byte[raw.length - colon - 1];
		for (int i = 0; i < value.length; i++) {
			value[i] = (byte) (raw[colon + 1 + i] ^ digest[i % digest.length]);
		}
		return new String(value, StandardCharsets.UTF_8);
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private String randomText(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(mRandom.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private String uniqueName(String stem, int digits) {
		while (true) {
			StringBuilder sb = new StringBuilder(stem);
			for (int i = 0; i < digits; i++) {
				sb.append(mRandom.nextInt(10));
			}
			String name = sb.toString();
			if (!mAccounts.containsKey(name)) {
				return name;
			}
		}
	}
}
