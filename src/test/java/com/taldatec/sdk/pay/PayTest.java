package com.taldatec.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.lk.sdk.Utils;
import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.gp.listener.GPPayListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taltevel.helper.GameRun;
import com.taltevel.helper.Listener;
import com.taltevel.helper.UnityPluginInterface;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.unity3d.player.UnityPlayer;

import net.emome.hamiapps.sdk.StoreService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.PayService;
import tw.com.mycard.paymentsdk.MyCardSDK;

/**
 * Payments as the game runs them: bridge pay -> PlatformState -> LKSdkPlatform -> Google Play,
 * MyCard, the pay menu (Hami, TWM, MyCard) or the bind flow -> billing stand-in -> stand-in pay
 * server, with the result reaching the game; and LKAuthClient.pay through GPPay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private static final String PASSWORD = "secret12";
	/**
	 * Static so that account names stay distinct across all tests of the class.
	 */
	private static int sAccounts = 0;

	private GameRun run;
	private String account;

	/** Back to property.cfg's settings and unpaid billing, for the tests that follow. */
	@After
	public void restoreSettings() {
		setting("pay_type", "2");
		setting("dgdPayUrl", "http://127.0.0.1:18090/pay/dgd");
		setting("zhdxPayUrl", "http://127.0.0.1:18090/pay/zhdx");
		BillingService.setStandInPaid(false);
		TWMGameCash.setStandInPaid(false);
		StoreService.setStandInPaid(false);
		StoreService.setStandInCancelled(false);
		MyCardSDK.setStandInPaid(false);
	}

	/** pay_type 1: cancelled at Google Play; paid, verified by the server and consumed; an unknown product is refused. */
	@Test
	public void googlePlayCancelsOrIsVerifiedAndConsumedOrRefused() throws Exception {
		startAndLogIn("1");

		assertEquals("CANCEL", unityPay("gem_60"));

		BillingService.setStandInPaid(true);
		assertEquals("SUCCESS", unityPay("gem_60"));
		PayService.Order order = lastOrder(PayService.CHANNEL_GOOGLE);
		assertEquals("gem_60", order.productId);
		// The Google Play order carries "0:android:" plus the account, not the role passed to pay.
		assertEquals("0:android:" + account, order.customInfo);
		// A second consume can only answer ITEM_NOT_OWNED if the SDK had already consumed the
		// purchase after the server's check.
		assertEquals("consumed after the check", BillingService.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, consume(order.token));

		// An unchanged order count shows that an unknown product never becomes an order on the
		// server.
		int orders = run.server.pay.getOrders().size();
		assertEquals("FAILED", unityPay("gem_unknown"));
		assertEquals(orders, run.server.pay.getOrders().size());
		assertEquals(text("lk_sdk_pay_fail"), latestAlertMessage());
	}

	/** pay_type 4 from the Java bridge: MyCard directly; unpaid fails, paid is called back to the server, a refused prepay fails. */
	@Test
	public void myCardDirectFromTheJavaBridge() throws Exception {
		newRun();
		setting("pay_type", "4");
		GameRun.JavaGame game = Robolectric.buildActivity(GameRun.JavaGame.class).setup().get();
		List<String> heard = heard();
		GameRun.JavaGame.bridge.TALTEVELInit(game, "", record(heard));
		waitFor("init", heard, "init SUCCESS");
		waitForVisitorLookup();
		account = createAccount();
		GameRun.JavaGame.bridge.TALTEVELLogin(game, "", record(heard));
		logInWithAccount(game);
		waitFor("login", heard, "login SUCCESS");

		assertEquals("FAILED", javaPay(game, "gem_60", heard));
		PayService.Order order = lastOrder(PayService.CHANNEL_MYCARD);
		assertEquals(PayService.STATUS_PREPAID, order.status);
		// The wrapper activity finishes on a failed pay, too.
		assertTrue(WrapperActivity.instance.isFinishing());

		MyCardSDK.setStandInPaid(true);
		assertEquals("SUCCESS", javaPay(game, "gem_60", heard));
		final PayService.Order paid = lastOrder(PayService.CHANNEL_MYCARD);
		assertEquals("role-7", paid.customInfo);
		// The MyCard callback reaches the server after the game hears SUCCESS, so the status is
		// polled.
		GameRun.until("the MyCard callback", new Callable<Boolean>() {
			public Boolean call() {
				return PayService.STATUS_PAID.equals(paid.status);
			}
		});

		int orders = run.server.pay.getOrders().size();
		assertEquals("FAILED", javaPay(game, "gem_unknown", heard));
		assertEquals(orders, run.server.pay.getOrders().size());
	}

	/** The pay menu, unpaid: the month card is refused for MyCard, back closes; Hami fails or cancels, TWM cancels, MyCard fails. */
	@Test
	public void payMenuRefusesTheMonthCardClosesOnBackAndUnpaidMethodsFailOrCancel() throws Exception {
		startAndLogIn("2");
		String monthCard = TaldaTecUtils.getPropertiesURL(run.host, "month_card");

		Activity menu = openMenu(monthCard);
		GameRun.click("lk_galvitra_mycard_button");
		assertEquals(text("lk_galvitra_month_card_unsupport"), ShadowToast.getTextOfLatestToast());
		// No /pay/mycard request means the month card is refused before the server is asked.
		assertEquals(0, requests("/pay/mycard"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(menu.isFinishing());

		menu = openMenu("gem_60");
		GameRun.click("lk_galvitra_zhdx_button");
		assertEquals("FAILED", payResult());
		// Cleared between clicks so payResult reads this click's onPayFinish, not an earlier one.
		UnityPlayer.messages.clear();
		StoreService.setStandInCancelled(true);
		GameRun.click("lk_galvitra_zhdx_button");
		assertEquals("CANCEL", payResult());
		UnityPlayer.messages.clear();
		GameRun.click("lk_galvitra_twdgd_button");
		assertEquals("CANCEL", payResult());
		UnityPlayer.messages.clear();
		GameRun.click("lk_galvitra_mycard_button");
		assertEquals("FAILED", payResult());
		assertTrue(menu.isFinishing());
		assertEquals(PayService.STATUS_PREPAID, lastOrder(PayService.CHANNEL_MYCARD).status);
	}

	/** The pay menu, paid: Hami, TWM and MyCard each succeed and the server credits the game's order. */
	@Test
	public void payMenuPaidWithHamiTwmAndMyCard() throws Exception {
		startAndLogIn("2");
		StoreService.setStandInPaid(true);
		TWMGameCash.setStandInPaid(true);
		MyCardSDK.setStandInPaid(true);
		String[][] methods = { { "lk_galvitra_zhdx_button", PayService.CHANNEL_HAMI },
				{ "lk_galvitra_twdgd_button", PayService.CHANNEL_DGD }, { "lk_galvitra_mycard_button", PayService.CHANNEL_MYCARD } };
		for (String[] method : methods) {
			Activity menu = openMenu("gem_300");
			GameRun.click(method[0]);
			assertEquals(method[1], "SUCCESS", payResult());
			assertTrue(method[1], menu.isFinishing());
			PayService.Order order = lastOrder(method[1]);
			assertEquals(account, order.userName);
			assertEquals("role-7", order.customInfo);
		}
		assertEquals("gem_300", lastOrder(PayService.CHANNEL_DGD).productId);
		// Nothing is left in lk_payinfo after a TWM pay the server accepted.
		assertEquals("no order left to resend", "", savedTwmCheck());
	}

	/**
	 * The pay server's refusals in the menu: an unknown product (Hami, TWM) keeps the menu open; a
	 * failed Hami or TWM check fails; the failed TWM check is saved and sent again at the next init
	 * (of a fresh process), until the server takes it.
	 */
	@Test
	public void payMenuServerRefusalsAndTheTwmCheckSentAgainAtTheNextInit() throws Exception {
		startAndLogIn("2");
		StoreService.setStandInPaid(true);
		TWMGameCash.setStandInPaid(true);

		openMenu("gem_unknown");
		for (String button : new String[] { "lk_galvitra_zhdx_button", "lk_galvitra_twdgd_button" }) {
			final int asked = requests("/pay/getId");
			ShadowToast.reset();
			GameRun.click(button);
			waitForToast("充值失敗", asked);
		}
		// An unknown product keeps the menu showing, makes no order and sends the game no result.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(run.server.pay.getOrders().isEmpty());
		assertTrue(GameRun.messages().isEmpty());

		// Pointing the check URL at /pay/offline makes the server refuse the Hami check.
		setting("zhdxPayUrl", "http://127.0.0.1:18090/pay/offline");
		openMenu("gem_60");
		GameRun.click("lk_galvitra_zhdx_button");
		assertEquals("FAILED", payResult());
		assertTrue(run.server.pay.getOrders().isEmpty());

		setting("dgdPayUrl", "http://127.0.0.1:18090/pay/offline");
		openMenu("gem_60");
		GameRun.click("lk_galvitra_twdgd_button");
		assertEquals("FAILED", payResult());
		// The failed TWM check is saved under lk_payinfo's "data" key.
		String saved = savedTwmCheck();
		assertFalse(saved.isEmpty());

		// The game starts again in a new process while the pay server still does not answer ...
		int sent = requests("/pay/offline");
		// Restarting keeps the server's pay records, as restartProcessAndInit does not clear them,
		// so the saved check is sent to the same server.
		restartProcessAndInit();
		// One more request shows the init resent the saved check; the thread wait makes sure it is
		// done before lk_payinfo is read.
		waitForRequests("/pay/offline", sent + 1);
		assertEquals("kept for the next init", saved, savedTwmCheck());

		// ... and once more when it answers: the order is credited and no longer kept.
		setting("dgdPayUrl", "http://127.0.0.1:18090/pay/dgd");
		restartProcessAndInit();
		GameRun.until("the saved TWM check is taken", new Callable<Boolean>() {
			public Boolean call() {
				return savedTwmCheck().isEmpty();
			}
		});
		PayService.Order order = lastOrder(PayService.CHANNEL_DGD);
		assertEquals(account, order.userName);
		assertEquals("gem_60", order.productId);
	}

	/** GalvitraPayMainActivity, the game's Hami screen without the menu: unpaid fails, paid is checked by the server, a failed check fails. */
	@Test
	public void galvitraPayMainActivityPaysWithHami() throws Exception {
		startAndLogIn("2");
		assertEquals("FAILED", hamiActivityPay());

		StoreService.setStandInPaid(true);
		assertEquals("SUCCESS", hamiActivityPay());
		PayService.Order order = lastOrder(PayService.CHANNEL_HAMI);
		assertEquals(account, order.userName);

		setting("zhdxPayUrl", "http://127.0.0.1:18090/pay/offline");
		assertEquals("FAILED", hamiActivityPay());
		// Only the earlier paid order exists: neither the unpaid attempt nor the failed check made
		// one.
		assertEquals(1, run.server.pay.getOrders().size());
	}

	/** Pay as a visitor opens the register dialog in bind mode: back fails the pay; a bind goes on to the pay menu. */
	@Test
	public void payAsVisitorOpensTheBindFlowThenThePayMenu() throws Exception {
		start("2");
		UnityPluginInterface.getInstance().TALTEVELLogin(GameRun.GAME_OBJECT, "");
		GameRun.openStarted(run.host);
		GameRun.click("lk_quick_login_shiwan");
		loginResult("SUCCESS");
		String visitor = UserInforApplication.getInstance().getmPassportName();
		// A visitor's passport name is not an e-mail, which is what makes pay ask for a bind.
		assertFalse(TaldaTecUtils.checkEmail(visitor));

		Activity bind = openBindDialog();
		GameRun.click("lk_sdk_random_back");
		assertEquals("FAILED", payResult());
		assertTrue(bind.isFinishing());

		openBindDialog();
		String email = "bound" + (++sAccounts) + "@example.com";
		GameRun.type("lk_sdk_random_register_userid_edittext", email);
		GameRun.type("lk_sdk_random_register_showcode_edittext", PASSWORD);
		GameRun.type("lk_sdk_random_register_confirm_edittext", PASSWORD);
		GameRun.click("lk_sdk_random_confrim_register_button");
		GameRun.until("the bind", new Callable<Boolean>() {
			public Boolean call() {
				// Peeked, not taken, so openStarted below still finds the pay menu the bind goes
				// on to.
				return shadowOf(run.host).peekNextStartedActivity() != null;
			}
		});
		// The server ties the new e-mail to the visitor's account rather than making a new one.
		assertEquals(email, run.server.accounts.account(visitor).getBindPassportName());
		GameRun.openStarted(run.host);
		assertTrue(ShadowDialog.getLatestDialog() instanceof GalvitraPayMainDialog);
		assertTrue(GameRun.messages().isEmpty());
	}

	/**
	 * Pay while not logged in (an unbound visitor and an e-mail account of this device on the
	 * server, the login dialog closed) opens the register dialog in bind mode too.
	 */
	@Test
	public void payWhileNotLoggedInOpensTheBindFlow() throws Exception {
		newRun();
		String device = Utils.id(run.host);
		run.server.accounts.createVisitor(device);
		account = "device" + (++sAccounts) + "@example.com";
		// The account shares the visitor's device, which is why the login dialog comes up filled
		// in with it.
		run.server.accounts.createAccount(account, PASSWORD, device);
		init("2");
		UnityPluginInterface.getInstance().TALTEVELLogin(GameRun.GAME_OBJECT, "");
		GameRun.openStarted(run.host);
		assertEquals(account, ((TextView) GameRun.view("lk_sdk_login_dialog_userid_edittext")).getText().toString());
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loginResult("CANCEL");

		Activity bind = openBindDialog();
		GameRun.click("lk_sdk_random_back");
		assertEquals("FAILED", payResult());
		assertTrue(bind.isFinishing());
	}

	/** LKAuthClient.pay through GPPay: unpaid fails, paid is reported to the server and finishes, a refused prepay fails. */
	@Test
	public void lkAuthClientPayThroughGPPay() throws Exception {
		newRun();
		GameRun.LkApp app = Robolectric.buildActivity(GameRun.LkApp.class).setup().get();
		LKAuthClient.getInstance().init(app);

		assertEquals("failed", gpPay("gem_60"));

		BillingService.setStandInPaid(true);
		// nanoTime keeps order ids distinct between calls, so findOrder returns this pay's order
		// only.
		String orderId = "lk-" + System.nanoTime();
		assertEquals("finished", gpPay("gem_60", orderId));
		PayService.Order order = run.server.pay.findOrder(PayService.CHANNEL_GP, orderId);
		assertEquals(PayService.STATUS_PAID, order.status);
		assertEquals("role-7", order.customInfo);

		orderId = "lk-" + System.nanoTime();
		assertEquals("failed", gpPay("gem_unknown", orderId));
		// A refused product leaves no Google Play order under its id.
		assertNull(run.server.pay.findOrder(PayService.CHANNEL_GP, orderId));
	}

	// ------------------------------------------------------------------ the game's side

	/** Starts the game in a new process (the server's pay records cleared). */
	private void newRun() throws Exception {
		run = new GameRun();
		// Tests count and scan the server's orders, so earlier runs' records must not remain.
		run.server.pay.clear();
		newProcess();
	}

	/** What a new process starts with: nobody logged in, no order, no TWM pay object yet. */
	private static void newProcess() throws Exception {
		UserInforApplication user = UserInforApplication.getInstance();
		user.setLogin(false);
		user.setmVisotor(false);
		user.setmPay(false);
		user.setmBindJoin(false);
		user.setmPassportName("");
		user.setPassword("");
		user.setPayListener(null);
		// Clears the static TWM pay object so a restarted process builds a new one, as a real new
		// process would; otherwise the object from the earlier run would be reused across tests
		// and restarts.
		Field instance = GalvitraDgdPay.class.getDeclaredField("galvitraDgdPay");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void start(String payType) throws Exception {
		newRun();
		init(payType);
	}

	/** Unity init; waits until the device's visitor lookup has been answered, too. */
	private void init(String payType) throws Exception {
		setting("pay_type", payType);
		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
		GameRun.message("onInitFinish");
		waitForVisitorLookup();
	}

	private static void waitForVisitorLookup() throws Exception {
		GameRun.until("the device's visitor lookup", new Callable<Boolean>() {
			public Boolean call() {
				return UserInforApplication.getInstance().ismVisotor();
			}
		});
	}

	/** Starts the game and logs in with a new e-mail account in the login dialog. */
	private void startAndLogIn(String payType) throws Exception {
		start(payType);
		account = createAccount();
		UnityPluginInterface.getInstance().TALTEVELLogin(GameRun.GAME_OBJECT, "");
		logInWithAccount(run.host);
		loginResult("SUCCESS");
	}

	private String createAccount() {
		String name = "payer" + (++sAccounts) + "@example.com";
		run.server.accounts.createAccount(name, PASSWORD, "another-device");
		return name;
	}

	private void logInWithAccount(Activity from) throws Exception {
		GameRun.openStarted(from);
		GameRun.type("lk_sdk_login_dialog_userid_edittext", account);
		GameRun.type("lk_sdk_login_dialog_password_edittext", PASSWORD);
		GameRun.click("lk_sdk_login_dialog_login_button");
	}

	private void loginResult(String state) throws Exception {
		// Element 2 of the Unity message is the JSON payload; the messages are cleared so later
		// reads start fresh.
		assertEquals(state, new JSONObject(GameRun.message("onLoginFinish")[2]).getString("state"));
		UnityPlayer.messages.clear();
	}

	/** Pays from the Unity bridge and returns the state the game heard. */
	private String unityPay(String productId) throws Exception {
		startPay(productId);
		return payResult();
	}

	private void startPay(String productId) {
		UnityPlayer.messages.clear();
		UnityPluginInterface.getInstance().TALTEVELPay(GameRun.GAME_OBJECT, "30", "role-7", "Gems", productId,
				"{\"productDesc\":\"" + productId + "\"}");
	}

	private static String payResult() throws Exception {
		return new JSONObject(GameRun.message("onPayFinish")[2]).getString("state");
	}

	/** Pays from the Unity bridge and opens the pay menu it asks for. */
	private Activity openMenu(String productId) throws Exception {
		startPay(productId);
		// Runs work the bridge queued on the main thread, so the started activity is recorded
		// before openStarted looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		Activity menu = GameRun.openStarted(run.host);
		// 65540 is the function code the menu launch carries; the bind launch carries 65545 and
		// the Java bridge's wrapper 65555.
		assertEquals(65540, menu.getIntent().getIntExtra("function_code", 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GalvitraPayMainDialog);
		return menu;
	}

	/** Pays from the Unity bridge and opens the register dialog in bind mode that it asks for. */
	private Activity openBindDialog() throws Exception {
		startPay("gem_60");
		shadowOf(Looper.getMainLooper()).idle();
		Activity bind = GameRun.openStarted(run.host);
		assertEquals(65545, bind.getIntent().getIntExtra("function_code", 0));
		assertEquals("完成綁定", ((TextView) GameRun.view("lk_sdk_random_confrim_register_button")).getText().toString());
		return bind;
	}

	/** The game pays from the bridge, then starts GalvitraPayMainActivity (not the menu) for Hami. */
	private String hamiActivityPay() throws Exception {
		startPay("gem_60");
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the menu intent, so the openStarted below picks up
		// GalvitraPayMainActivity instead of the menu.
		assertEquals(65540, shadowOf(run.host).getNextStartedActivity().getIntExtra("function_code", 0));
		run.host.startActivity(new Intent(run.host, GalvitraPayMainActivity.class));
		GameRun.openStarted(run.host);
		return payResult();
	}

	private String javaPay(GameRun.JavaGame game, String productId, List<String> heard) throws Exception {
		heard.clear();
		GameRun.JavaGame.bridge.TALTEVELPay(game, "30", "role-7", "Gems", productId, "{\"productDesc\":\"gems\"}", record(heard));
		shadowOf(Looper.getMainLooper()).idle();
		Activity wrapper = GameRun.openStarted(game);
		assertEquals(65555, wrapper.getIntent().getIntExtra("function_code", 0));
		waitFor("pay", heard, null);
		// An entry such as "pay SUCCESS" becomes "SUCCESS", to compare with the Unity results.
		return heard.get(0).substring("pay ".length());
	}

	private String gpPay(String productId) throws Exception {
		return gpPay(productId, "lk-" + System.nanoTime());
	}

	private String gpPay(String productId, String orderId) throws Exception {
		final List<String> heard = heard();
		LKAuthClient.getInstance().pay(productId, "Gems", orderId, "role-7", "30", "ext", new GPPayListener() {
			public void onPayFinish() {
				heard.add("finished");
			}

			public void onPayFailed() {
				heard.add("failed");
			}
		});
		waitFor("GPPay", heard, null);
		return heard.get(0);
	}

	/** The game starts again: a new process, where the player has not logged in yet. */
	private void restartProcessAndInit() throws Exception {
		// Unlike newRun, this does not clear the server's pay records.
		run = new GameRun();
		newProcess();
		init("2");
	}

	// ------------------------------------------------------------------ looking on

	private PayService.Order lastOrder(String channel) {
		List<PayService.Order> orders = run.server.pay.getOrders();
		// Scans from the end, so the most recent order of that channel is returned. It throws
		// instead of returning null, so a missing order fails with the order list in the message.
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).channel.equals(channel)) {
				return orders.get(i);
			}
		}
		throw new AssertionError("no " + channel + " order in " + orders);
	}

	private int requests(String path) {
		int n = 0;
		for (String[] r : run.server.pay.getRequests()) {
			if (r[0].equals(path)) {
				n++;
			}
		}
		return n;
	}

	/** Waits until the server has seen the requests and the client threads that sent them have ended. */
	private void waitForRequests(final String path, final int count) throws Exception {
		GameRun.until(count + " requests to " + path, new Callable<Boolean>() {
			public Boolean call() {
				if (requests(path) < count) {
					return false;
				}
				// Matching by name prefix also catches inner classes such as GalvitraDgdPay$1. The
				// request count can be reached while the sending thread is still running and may
				// still write lk_payinfo, so reading savedTwmCheck right after would race.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith(GalvitraDgdPay.class.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	private void waitForToast(final String text, final int asked) throws Exception {
		GameRun.until("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the toast text is the same for both buttons, so a
				// new /pay/getId request is what proves this click's toast has arrived.
				return requests("/pay/getId") > asked && text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String savedTwmCheck() {
		// An empty string means no check is saved.
		return run.host.getSharedPreferences("lk_payinfo", Context.MODE_PRIVATE).getString("data", "");
	}

	private int consume(String purchaseToken) {
		BillingService billing = new BillingService(run.host);
		billing.connect();
		return billing.consume(purchaseToken);
	}

	private String text(String name) {
		return ResourceManager.getStringValue(run.host, name);
	}

	private static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		return shadowOf(alert).getMessage().toString();
	}

	private static void setting(String key, String value) {
		TaldaTecUtils.getProperties(RuntimeEnvironment.getApplication()).setProperty(key, value);
	}

	private static List<String> heard() {
		// Synchronized because the listener callbacks may add entries from threads other than the
		// one polling in GameRun.until.
		return Collections.synchronizedList(new ArrayList<String>());
	}

	/** Waits for a heard result (starting with the prefix, or any when null). */
	private static void waitFor(String what, final List<String> heard, final String expected) throws Exception {
		GameRun.until(what, new Callable<Boolean>() {
			public Boolean call() {
				// With a null expected, any entry will do. Otherwise expected must equal a whole
				// entry, such as "init SUCCESS".
				return expected == null ? !heard.isEmpty() : heard.contains(expected);
			}
		});
	}

	/** A Java game's listener that records what it hears. */
	private static Recorder record(List<String> heard) {
		return new Recorder(heard);
	}

	private static class Recorder implements Listener.InitListener, Listener.LoginListener, Listener.PayListener {
		private final List<String> heard;

		Recorder(List<String> heard) {
			this.heard = heard;
		}

		public void onInitSuccess(String result) {
			heard.add("init SUCCESS");
		}

		public void onInitFailed() {
			heard.add("init FAILED");
		}

		/**
		 * Logout and account switch are not recorded; only init, login and pay results are.
		 */
		public void onLogoutSuccess() {
		}

		public void onSwitchAccountSuccess(String result) {
		}

		public void onSwitchAccountFailed(int code) {
		}

		public void onLoginSuccess(String result) {
			heard.add("login SUCCESS");
		}

		public void onloginFailed(int code) {
			heard.add("login FAILED");
		}

		public void onLoginCancel() {
			heard.add("login CANCEL");
		}

		public void onPaySuccess(String result) {
			heard.add("pay SUCCESS");
		}

		public void onPayFailed() {
			heard.add("pay FAILED");
		}

		public void onPayCancel() {
			heard.add("pay CANCEL");
		}
	}
}
