package com.taldatec.sdk.galvitra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lk.sdk.Utils;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.taltevel.helper.GameRun;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.UnityPluginInterface;
import com.galvitra.tw.qmjs.aos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.AccountService;

/**
 * The account jobs of the platform SDK, each as the game calls them through its bridge,
 * through the real dialogs, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String NAME = "player@example.com";
	private static final String PASSWORD = "secret12";

	private GameRun run;
	private AccountService accounts;
	private final UnityPluginInterface unity = UnityPluginInterface.getInstance();
	private final UserInforApplication user = UserInforApplication.getInstance();

	@Before
	public void start() throws Exception {
		run = new GameRun();
		accounts = run.server.accounts;
		// The account store is emptied for each test.
		accounts.reset();
		// UserInforApplication is a single instance, so its flags carry over between tests and are
		// set here.
		user.setmPay(false);
	}

	/** Init with vistor.login on: the device's accounts come from the server into the history. */
	@Test
	public void initLooksUpTheDeviceAccounts() throws Exception {
		String device = Utils.id(run.host);
		final AccountService.Account visitor = accounts.createVisitor(device);
		accounts.createAccount(NAME, PASSWORD, device);
		// The visitor flag is cleared so that the wait below shows the lookup set it.
		user.setmVisotor(false);

		unity.TALTEVELInit(GameRun.GAME_OBJECT, "");

		assertEquals("SUCCESS", finish("onInitFinish", 1).getString("state"));
		GameRun.until("visitor flag", new Callable<Boolean>() {
			public Boolean call() {
				return user.ismVisotor();
			}
		});
		assertTrue(accounts.calls().contains("getAccountById"));
		DBManager db = new DBManager(run.host);
		List<UserBean> rows = db.queryUserBean();
		String visitorName = db.queryVisitor().getUsername();
		String visitorPassword = db.queryVisitor().getPassword();
		db.closeDB();
		// The history rows hold only the typed account. The visitor is stored apart from them.
		assertEquals(1, rows.size());
		assertEquals(NAME, rows.get(0).getUsername());
		assertEquals(visitor.getPassportName(), visitorName);
		// The stored visitor password is Base64-encoded and decodes to the server's password.
		assertEquals(visitor.getVisitorPassword(), Base64.decodeToObject(visitorPassword));
	}

	/**
	 * Account login: wrong password, unknown account, closed account and an empty field each give
	 * their own message and no result; then SUCCESS, saved and remembered for the next login.
	 */
	@Test
	public void accountLoginInTheLoginDialog() throws Exception {
		accounts.createAccount(NAME, PASSWORD, "another-device");
		initUnity();
		Dialog login = openLogin();

		GameRun.type(login, "lk_sdk_login_dialog_userid_edittext", NAME);
		GameRun.type(login, "lk_sdk_login_dialog_password_edittext", "wrong-one");
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
		awaitToast(R.string.lk_sdk_account_password_not_match);

		GameRun.type(login, "lk_sdk_login_dialog_userid_edittext", "nobody@example.com");
		GameRun.type(login, "lk_sdk_login_dialog_password_edittext", PASSWORD);
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
		awaitToast(R.string.lk_sdk_account_no_exist);

		accounts.createAccount("closed@example.com", PASSWORD, "another-device");
		accounts.setLoggedOut("closed@example.com", true);
		GameRun.type(login, "lk_sdk_login_dialog_userid_edittext", "closed@example.com");
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
		awaitToast(R.string.lk_sdk_account_logout);

		// The calls are counted so that an empty password can be shown to reach no server call.
		int calls = accounts.calls().size();
		GameRun.type(login, "lk_sdk_login_dialog_userid_edittext", NAME);
		GameRun.type(login, "lk_sdk_login_dialog_password_edittext", "");
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
		// There is no wait, because the empty-field message shows before the click returns.
		assertEquals(text(R.string.lk_sdk_account_password_no_null), ShadowToast.getTextOfLatestToast());
		assertEquals(calls, accounts.calls().size());
		assertEquals(0, finishes("onLoginFinish").size());

		GameRun.type(login, "lk_sdk_login_dialog_password_edittext", PASSWORD);
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
		JSONObject first = loginResult(1);
		assertEquals(NAME, first.getString("userId"));
		assertEquals(NAME, accounts.nameForToken(first.getString("token")));
		assertEquals(NAME, first.getJSONObject("extPara").getString("userName"));
		assertEquals("galvitra", first.getJSONObject("extPara").getString("userType"));
		DBManager db = new DBManager(run.host);
		List<UserBean> rows = db.queryUserBean();
		db.closeDB();
		assertEquals(NAME, rows.get(0).getUsername());
		assertEquals("lklogin", loginType());

		// the next login signs in by itself, nothing typed
		unity.TALTEVELLogin(GameRun.GAME_OBJECT, "");
		// The SDK starts an activity for the login. Opening it runs the automatic sign-in.
		GameRun.openStarted(run.host);
		JSONObject second = loginResult(2);
		assertEquals(NAME, second.getString("userId"));
		assertEquals(NAME, accounts.nameForToken(second.getString("token")));
	}

	/** Quick login: the server makes the device's visitor, which is stored and signs in again later. */
	@Test
	public void visitorLogin() throws Exception {
		initUnity();
		Dialog login = openLogin();
		GameRun.click(login, "lk_quick_login_shiwan");

		JSONObject first = loginResult(1);
		AccountService.Account visitor = accounts.deviceAccounts(Utils.id(run.host)).get(0);
		assertEquals(AccountService.TYPE_VISITOR, visitor.getType());
		assertEquals(visitor.getPassportName(), first.getString("userId"));
		assertEquals("galvitra", first.getJSONObject("extPara").getString("userType"));
		GameRun.until("AppsFlyer's login event", new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandIn.AppsFlyer")) {
					// The log line must match this text exactly, with empty event values.
					if (item.msg.equals("trackEvent af_login {}")) {
						return true;
					}
				}
				return false;
			}
		});
		DBManager db = new DBManager(run.host);
		assertEquals(visitor.getPassportName(), db.queryVisitor().getUsername());
		db.closeDB();

		unity.TALTEVELLogin(GameRun.GAME_OBJECT, "");
		GameRun.openStarted(run.host);
		JSONObject second = loginResult(2);
		assertEquals(visitor.getPassportName(), second.getString("userId"));
		assertEquals(visitor.getPassportName(), accounts.nameForToken(second.getString("token")));
		// The second login makes no new account.
		assertEquals(1, Collections.frequency(accounts.calls(), "registerUser"));
		assertEquals(1, accounts.accounts().size());
	}

	/**
	 * A visitor whose device has no remember setting keeps the stored password and signs in again
	 * (the setting is for typed accounts).
	 */
	@Test
	public void visitorSignsInAgainWithoutTheRememberSetting() throws Exception {
		initUnity();
		// The "rember" key is removed so the device has no remember setting.
		run.host.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).edit().remove("rember").commit();
		GameRun.click(openLogin(), "lk_quick_login_shiwan");
		String visitor = loginResult(1).getString("userId");

		unity.TALTEVELLogin(GameRun.GAME_OBJECT, "");
		GameRun.openStarted(run.host);
		assertEquals(visitor, loginResult(2).getString("userId"));
	}

	/** The history takes accounts added one by one and as a list, also in a database upgraded from version 1. */
	@Test
	public void historyAddsInADatabaseUpgradedFromVersionOne() throws Exception {
		File file = run.host.getDatabasePath("lk_userinfor.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// This is the version 1 schema. DBManager opens the file and upgrades it before the adds.
		v1.execSQL("CREATE TABLE user_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, password TEXT, "
				+ "is_random_password INTEGER, last_login_time long, status INTEGER, visitor INTEGER)");
		v1.execSQL("CREATE TABLE filedownlog (id integer primary key autoincrement, downpath varchar(300), threadid INTEGER, "
				+ "downlength INTEGER, downstate varchar(4))");
		v1.setVersion(1);
		v1.close();

		DBManager db = new DBManager(run.host);
		db.add(history(NAME));
		db.add(Collections.singletonList(history("listed@example.com")));
		List<UserBean> rows = db.queryUserBean();
		db.closeDB();
		assertEquals(2, rows.size());
	}

	/** Register in the register dialog, then the automatic login; a taken name is refused. */
	@Test
	public void registerThenLogin() throws Exception {
		accounts.createAccount("taken@example.com", PASSWORD, "another-device");
		initUnity();
		openLogin();
		GameRun.click("lk_sdk_login_dialog_register_button");
		Dialog register = ShadowDialog.getLatestDialog();
		assertTrue(register instanceof GalviTraRegister);
		((CheckBox) GameRun.view(register, "lk_sdk_check_item")).setChecked(true);

		// back closes the terms panel only
		GameRun.click(register, "lk_galvitra_serice_item");
		// Both down and up are sent, as a real back press would send them.
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Only the terms panel is hidden. The register dialog stays open for the next steps.
		assertEquals(View.GONE, GameRun.view(register, "lk_sdk_regulations_container").getVisibility());
		assertTrue(register.isShowing());

		fillRegister(register, "taken@example.com", PASSWORD);
		GameRun.click(register, "lk_sdk_random_confrim_register_button");
		// The refused name leaves the dialog open, so the next fill types over the same fields.
		awaitToast(R.string.lk_sdk_account_is_exist);

		fillRegister(register, "newbie@example.com", "newpass99");
		GameRun.click(register, "lk_sdk_random_confrim_register_button");
		JSONObject result = loginResult(1);
		// Register ends in exactly one login result.
		assertEquals(1, finishes("onLoginFinish").size());
		assertEquals("newbie@example.com", result.getString("userId"));
		assertEquals("newbie@example.com", accounts.nameForToken(result.getString("token")));
		assertEquals(AccountService.TYPE_ACCOUNT, accounts.account("newbie@example.com").getType());
	}

	/** Forgot password: the mail request reaches the server and the player is told to check mail. */
	@Test
	public void forgotPassword() throws Exception {
		accounts.createAccount(NAME, PASSWORD, "another-device");
		initUnity();
		openLogin();
		GameRun.click("lk_sdk_login_dialog_retrievepassword_textview");
		GameRun.type("lk_sdk_email_account_input", NAME);
		GameRun.click("lk_sdk_confirm_send_email");

		awaitToast(R.string.lk_sdk_check_email);
		assertEquals(Collections.singletonList(NAME), accounts.mails());
	}

	/** Logout clears the login state and tells the game; exit answers SUCCESS. */
	@Test
	public void logoutAndExit() throws Exception {
		accounts.createAccount(NAME, PASSWORD, "another-device");
		initUnity();
		loginTyped(openLogin(), NAME, PASSWORD);
		loginResult(1);
		assertTrue(user.isLogin());

		unity.TALTEVELLogout(GameRun.GAME_OBJECT, "");
		assertEquals("SUCCESS", finish("onLogoutFinish", 1).getString("state"));
		assertFalse(user.isLogin());
		// After logout the passport name is "", not null.
		assertEquals("", user.getmPassportName());
		assertEquals("", loginType());

		unity.TALTEVELExit(GameRun.GAME_OBJECT);
		assertEquals("SUCCESS", finish("onExitFinish", 1).getString("state"));
	}

	/** A Java game: login, switch to another account, then the quit dialog's two buttons. */
	@Test
	public void switchAccountAndQuitForAJavaGame() throws Exception {
		accounts.createAccount(NAME, PASSWORD, "another-device");
		accounts.createAccount("second@example.com", "other123", "another-device");
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		PluginInterface java = new PluginInterface();
		user.setmVisotor(false);
		java.TALTEVELInit(run.host, "", new Listener.InitListener() {
			public void onInitSuccess(String result) { heard.add("init " + result); }
			public void onInitFailed() { heard.add("init failed"); }
			public void onLogoutSuccess() { heard.add("logout"); }
			public void onSwitchAccountSuccess(String result) { heard.add("switch " + result); }
			public void onSwitchAccountFailed(int code) { heard.add("switch failed"); }
		});
		// The Java bridge reports init before TALTEVELInit returns.
		assertTrue(heard.get(0).startsWith("init {"));
		awaitLookup();
		java.TALTEVELLogin(run.host, "", new Listener.LoginListener() {
			public void onLoginSuccess(String result) { heard.add(result); }
			public void onloginFailed(int code) { heard.add("login failed"); }
			public void onLoginCancel() { heard.add("login cancel"); }
		});
		loginTyped(opened(), NAME, PASSWORD);
		awaitHeard(heard, 2);
		assertEquals(NAME, new JSONObject(heard.get(1)).getString("userId"));

		LKSdkPlatform.getInstance().switchAccount(run.host);
		Dialog login = opened();
		// Switching opens the login dialog with the current account's name already filled in.
		assertEquals(NAME, ((EditText) GameRun.view(login, "lk_sdk_login_dialog_userid_edittext")).getText().toString());
		loginTyped(login, "second@example.com", "other123");
		awaitHeard(heard, 3);
		assertEquals("second@example.com", new JSONObject(heard.get(2)).getString("userId"));

		LKQuitListener quit = new LKQuitListener() {
			public void onSuccess(String msg) { heard.add("quit"); }
			public void onFailed(int code) { heard.add("quit cancelled " + code); }
		};
		LKSdkPlatform.getInstance().quit(run.host, quit);
		GameRun.click(opened(), "lk_sdk_custom_dialog_cancel_delete");
		// Cancel reports code 1 and leaves the player logged in.
		assertEquals("quit cancelled 1", heard.get(3));
		assertTrue(user.isLogin());
		LKSdkPlatform.getInstance().quit(run.host, quit);
		GameRun.click(opened(), "lk_sdk_custom_dialog_confirm_delete");
		assertEquals("quit", heard.get(4));
		assertFalse(user.isLogin());
		assertEquals("", user.getmPassportName());
	}

	/** Bind: a visitor binds an e-mail account in the register dialog; a bound one is told so. */
	@Test
	public void bindVisitorAccount() throws Exception {
		initUnity();
		GameRun.click(openLogin(), "lk_quick_login_shiwan");
		String visitor = loginResult(1).getString("userId");
		final LKBindAccountListener platform = user.getmBindAccountListener();
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		LKSdkPlatform.getInstance().setBindAccount(new LKBindAccountListener() {
			// Each result is recorded and then passed to the platform's own listener, so the SDK's
			// handling still runs.
			public void onSuccess(String json) { heard.add(json); platform.onSuccess(json); }
			public void onFailed(int code) { heard.add("failed " + code); platform.onFailed(code); }
		});

		unity.onBindAccount("");
		Dialog bind = opened();
		// The register dialog's confirm button shows this text when it is opened to bind.
		assertEquals("完成綁定", ((Button) GameRun.view(bind, "lk_sdk_random_confrim_register_button")).getText().toString());
		fillRegister(bind, "bound@example.com", "bindpass1");
		GameRun.click(bind, "lk_sdk_random_confrim_register_button");
		awaitHeard(heard, 1);
		assertEquals("bound@example.com", new JSONObject(heard.get(0)).getString("userName"));
		assertEquals("bound@example.com", accounts.account(visitor).getBindPassportName());
		assertEquals(AccountService.TYPE_ACCOUNT, accounts.account("bound@example.com").getType());
		assertFalse(user.ismVisotor());
		assertEquals("lklogin", loginType());

		unity.onBindAccount("");
		// The toast appears before onBindAccount returns, so nothing waits.
		assertEquals(text(R.string.lk_galvitra_visitors_binded), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ the game's and player's part

	/** Unity init on a device with no accounts on the server: the lookup leaves the visitor flag set. */
	private void initUnity() throws Exception {
		user.setmVisotor(false);
		unity.TALTEVELInit(GameRun.GAME_OBJECT, "");
		// The init result is waited for before the lookup.
		finish("onInitFinish", 1);
		awaitLookup();
	}

	/** Waits for init's device account lookup (none on the server) to set the visitor flag. */
	private void awaitLookup() throws Exception {
		GameRun.until("device account lookup", new Callable<Boolean>() {
			public Boolean call() {
				return user.ismVisotor();
			}
		});
	}

	private Dialog openLogin() throws Exception {
		unity.TALTEVELLogin(GameRun.GAME_OBJECT, "");
		return opened();
	}

	/** Opens the activity the SDK started and returns the dialog it shows. */
	private Dialog opened() throws Exception {
		GameRun.openStarted(run.host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private void loginTyped(Dialog login, String name, String password) {
		GameRun.type(login, "lk_sdk_login_dialog_userid_edittext", name);
		GameRun.type(login, "lk_sdk_login_dialog_password_edittext", password);
		GameRun.click(login, "lk_sdk_login_dialog_login_button");
	}

	private void fillRegister(Dialog register, String name, String password) {
		GameRun.type(register, "lk_sdk_random_register_userid_edittext", name);
		GameRun.type(register, "lk_sdk_random_register_showcode_edittext", password);
		GameRun.type(register, "lk_sdk_random_register_confirm_edittext", password);
	}

	private static UserHistory history(String name) {
		UserHistory history = new UserHistory();
		history.setUsername(name);
		history.setPassword("");
		history.setLastLoginTime(System.currentTimeMillis());
		history.setStatus(1);
		return history;
	}

	private String loginType() {
		return run.host.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).getString("loginType", null);
	}

	private String text(int id) {
		return run.host.getString(id);
	}

	private void awaitToast(int id) throws Exception {
		final String expected = text(id);
		GameRun.until("toast " + expected, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void awaitHeard(final List<String> heard, final int count) throws Exception {
		GameRun.until(count + " callbacks", new Callable<Boolean>() {
			public Boolean call() {
				return heard.size() >= count;
			}
		});
	}

	/** The n-th login result Unity received, which must be SUCCESS. */
	private static JSONObject loginResult(int n) throws Exception {
		JSONObject reply = finish("onLoginFinish", n);
		assertEquals("SUCCESS", reply.getString("state"));
		// The login result arrives as a JSON string inside the reply's "result" field.
		return new JSONObject(reply.getString("result"));
	}

	/** The n-th message Unity received on the method, waiting for it. */
	private static JSONObject finish(final String method, final int n) throws Exception {
		GameRun.until(n + " x " + method, new Callable<Boolean>() {
			public Boolean call() {
				return finishes(method).size() >= n;
			}
		});
		// n counts from 1, so index n - 1 holds the n-th message.
		return new JSONObject(finishes(method).get(n - 1));
	}

	private static List<String> finishes(String method) {
		List<String> found = new ArrayList<String>();
		for (String[] m : GameRun.messages()) {
			// Each message holds the method name at index 1 and its JSON payload at index 2.
			if (m[1].equals(method)) {
				found.add(m[2]);
			}
		}
		return found;
	}
}
