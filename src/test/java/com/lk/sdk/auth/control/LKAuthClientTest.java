package com.lk.sdk.auth.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.Plus;
import com.lk.sdk.auth.listener.LKAuthListener;
import com.lk.sdk.auth.listener.LKAuthStateListener;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.taltevel.helper.GameRun;
import com.taltevel.helper.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.server.AccountService;
import standin.server.StandInServer;

/**
 * The LK account SDK as a game uses it: its activity calls LKAuthClient.init and forwards its
 * activity results; signInLK, Facebook and Google linking and Facebook share run against the
 * stand-in sign-in, share and account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LKAuthClientTest {

	private StandInServer server;
	private GameRun.LkApp game;

	@Before
	public void setUp() throws Exception {
		// The server is started with the app key from the manifest meta-data TALDATEC_APPKEY.
		server = StandInServer.start(Helper.getMeteDataByKey(RuntimeEnvironment.getApplication(), "TALDATEC_APPKEY"));
		game = Robolectric.buildActivity(GameRun.LkApp.class).setup().get();
		// init gets an activity that setup() has already taken through create, start and resume.
		LKAuthClient.getInstance().init(game);
	}

	/** signInLK on a new device: a trial account is made on the server, then signed in; the next call signs it in again. */
	@Test
	public void signInLKMakesATrialAccountAndSignsIn() throws Exception {
		String[] auth = signInLK();
		AccountService.Account account = server.accounts.account(auth[0]);
		assertEquals(AccountService.TYPE_VISITOR, account.getType());
		assertEquals(CommonUtils.id(game), account.getDeviceId());
		assertEquals(auth[0], server.accounts.nameForToken(auth[1]));

		// registerUser calls are counted after the first sign-in, so the next check shows that the
		// second sign-in adds none, whatever the first one made.
		int registers = Collections.frequency(server.accounts.calls(), "registerUser");
		assertEquals(auth[0], signInLK()[0]);
		assertEquals(registers, Collections.frequency(server.accounts.calls(), "registerUser"));
	}

	/** The device's account already on the server is found and signed in; no trial account is made. */
	@Test
	public void signInLKFindsTheDeviceAccount() throws Exception {
		String visitor = server.accounts.createVisitor(CommonUtils.id(game)).getPassportName();
		assertEquals(visitor, signInLK()[0]);
		// The device still has exactly one account, the visitor found on the server.
		assertEquals(1, server.accounts.deviceAccounts(CommonUtils.id(game)).size());
	}

	/** A failed lookup of the device's account fails the sign-in; no trial account is made in its place. */
	@Test
	public void signInLKFailsWhenTheAccountLookupFails() throws Exception {
		server.accounts.createVisitor(CommonUtils.id(game));
		// The flag is cleared in finally so the lookup failure lasts only for this attempt, even
		// when the assertion throws.
		server.accounts.failGetAccountById = true;
		try {
			assertEquals("failed", attemptSignInLK()[0]);
		} finally {
			server.accounts.failGetAccountById = false;
		}
		assertEquals(1, server.accounts.deviceAccounts(CommonUtils.id(game)).size());
	}

	/** Without network: the error dialog and onAuthFailed("network error"). */
	@Test
	public void signInLKWithoutNetworkFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as a disconnected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		final List<String> failed = new ArrayList<String>();
		LKAuthClient.getInstance().signInLK(new LKAuthListener() {
			public void onAuthSuccess(String uid, String token) {
				failed.add("success " + uid);
			}

			public void onAuthFailed(String error) {
				failed.add(error);
			}
		});
		// Nothing waits here, so signInLK must report the failure before it returns.
		assertEquals("[network error]", failed.toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Network is unavailable", shadowOf(dialog).getMessage().toString());
	}

	/**
	 * invokeFBWithMe for a Facebook user linked to no game account: the link is offered and made
	 * (relaFB, registerRelevancePassport) with the friends list; the next invokeFBWithMe from
	 * another game account switches to the linked one.
	 */
	@Test
	public void invokeFBWithMeLinksThenSwitches() throws Exception {
		String[] auth = signInLK();
		// Facebook login will return this user id, name and token.
		LoginManager.setStandInUser("100000000000900", "Linker", "fb-token-900");
		Map<String, String> friends = new LinkedHashMap<String, String>();
		friends.put("100000000000901", "Friend A");
		friends.put("100000000000902", "Friend B");
		server.friends.setFriends(friends);

		States heard = new States();
		LKAuthClient.getInstance().invokeFBWithMe(auth[0], heard);
		// confirm presses OK only on a showing dialog whose title equals this text exactly.
		confirm("關聯賬號");
		heard.await();
		// Friends are listed in the LinkedHashMap's insertion order.
		assertEquals("rela 100000000000900 Linker [100000000000901, 100000000000902]", heard.first());
		// The server records the link under "11:" followed by the Facebook token, and maps it to
		// the game account.
		assertEquals(auth[0], server.accounts.relations().get("11:fb-token-900"));

		// A second game account, so the same Facebook user is already linked elsewhere and a
		// switch is offered.
		String other = otherAccount();
		heard = new States();
		LKAuthClient.getInstance().invokeFBWithMe(other, heard);
		confirm("切換賬號");
		heard.await();
		// The recorded line is "switch uid token", so splitting on spaces holds only while the
		// token has no spaces.
		String[] switched = heard.first().split(" ");
		assertEquals("switch", switched[0]);
		assertEquals(auth[0], switched[1]);
		assertEquals(auth[0], server.accounts.nameForToken(switched[2]));
	}

	/**
	 * Facebook link failures: a cancelled sign-in, a friends list that can't be fetched (network
	 * failure), and a Facebook user linked meanwhile elsewhere (-1407).
	 */
	@Test
	public void facebookLinkFailsWhenCancelledOrAlreadyLinked() throws Exception {
		String[] auth = signInLK();
		// With no user, Facebook login yields nothing, the way a cancelled sign-in does.
		LoginManager.setStandInUser(null, null, null);
		States heard = new States();
		LKAuthClient.getInstance().invokeFBWithMe(auth[0], heard);
		heard.await();
		assertEquals("failed", heard.first());

		LoginManager.setStandInUser("100000000000910", "Twice", "fb-token-910");
		// The friends fetch fails while dropRequests is set. It is cleared in finally so the step
		// after it gets its friends.
		server.friends.dropRequests = true;
		try {
			heard = new States();
			LKAuthClient.getInstance().invokeFBWithMe(auth[0], heard);
			heard.await();
			assertEquals("failed", heard.first());
		} finally {
			server.friends.dropRequests = false;
		}

		heard = new States();
		LKAuthClient.getInstance().invokeFBWithMe(auth[0], heard);
		// The Facebook user is linked to another account after the offer shows and before OK is
		// pressed, so the server refuses the link.
		AlertDialog offer = awaitDialog("關聯賬號");
		String other = otherAccount();
		AccountManager.getInstance().relaThirdAccount(game, other, "fb-token-910", "fb-token-910", "11");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		heard.await();
		assertEquals("failed", heard.first());
		// The error dialog names the Facebook user.
		assertEquals("Twice 已關聯過其它遊戲賬號", shadowOf(awaitDialog("錯誤")).getMessage().toString());
		// The refused attempt leaves the earlier link in place.
		assertEquals(other, server.accounts.relations().get("11:fb-token-910"));
	}

	/** invokeGP links the Google account (relaGP), then switches to the linked game account. */
	@Test
	public void invokeGPLinksThenSwitches() throws Exception {
		String[] auth = signInLK();
		Plus.setStandInAccount("linker@gmail.example", "google-token-9");
		States heard = new States();
		LKAuthClient.getInstance().invokeGP(auth[0], heard);
		confirm("關聯賬號");
		heard.await();
		// A Google link passes no account, channel or friends to onRelaFinish, so all three print
		// as null.
		assertEquals("rela null null null", heard.first());
		assertEquals(auth[0], server.accounts.relations().get("10:linker@gmail.example"));

		heard = new States();
		LKAuthClient.getInstance().invokeGP(otherAccount(), heard);
		confirm("切換賬號");
		heard.await();
		// Everything after the last space is the token, which changes per sign-in. Only the uid is
		// compared.
		assertEquals("switch " + auth[0], heard.first().substring(0, heard.first().lastIndexOf(' ')));

		Plus.setStandInAccount(null, null);
		heard = new States();
		LKAuthClient.getInstance().invokeGP(auth[0], heard);
		heard.await();
		assertEquals("failed", heard.first());
	}

	/** A link the server refuses with another code (no such game account, -1201) fails: relaGP and relaFB. */
	@Test
	public void linkRefusedWithAnotherCodeFails() throws Exception {
		States heard = new States();
		// relaGP and relaFB report to sListener, so it is set directly. No sign-in comes first, so
		// "nobody" is unknown to the server.
		LKAuthClient.sListener = heard;
		LKAuthClient.getInstance().relaGP("nobody", "nobody@gmail.example", "google-token-7");
		heard.await();
		assertEquals("failed", heard.first());
		heard = new States();
		LKAuthClient.sListener = heard;
		LKAuthClient.getInstance().relaFB("nobody", "100000000000920", "fb-token-920");
		heard.await();
		assertEquals("failed", heard.first());
	}

	/**
	 * fbShare (also without its optional picture link) and fbShareImg: the listener hears success,
	 * and failure when the user cancels.
	 */
	@Test
	public void fbShareAndFbShareImgTellTheListener() throws Exception {
		LKAuthClient client = LKAuthClient.getInstance();
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// TRUE makes each share complete. null makes it end as a cancel, which the listener hears
		// as a failure.
		ShareDialog.setStandInOutcome(Boolean.TRUE);
		Shares heard = new Shares();
		client.fbShare(game, "http://127.0.0.1:18090/img/a", "http://127.0.0.1:18090/img/a.png", "T", "D", heard);
		assertEquals("[success]", heard.await(1));
		heard = new Shares();
		// The picture link may be null.
		client.fbShare(game, "http://127.0.0.1:18090/img/a", null, "T", "D", heard);
		assertEquals("[success]", heard.await(1));
		heard = new Shares();
		client.fbShareImg(game, picture, heard);
		assertEquals("[success]", heard.await(1));

		ShareDialog.setStandInOutcome(null);
		heard = new Shares();
		client.fbShareImg(game, picture, heard);
		assertEquals("[fail]", heard.await(1));
	}

	// ------------------------------------------------------------------ helpers

	/** signInLK; returns {passport name, token} that onAuthSuccess got. */
	private String[] signInLK() throws Exception {
		String[] heard = attemptSignInLK();
		assertNotEquals("failed", heard[0]);
		return heard;
	}

	/** signInLK; returns what the listener heard: {passport name, token} or {"failed", error}. */
	private String[] attemptSignInLK() throws Exception {
		// Callbacks may be added from another thread while the list is polled.
		final List<String[]> heard = Collections.synchronizedList(new ArrayList<String[]>());
		LKAuthClient.getInstance().signInLK(new LKAuthListener() {
			public void onAuthSuccess(String uid, String token) {
				heard.add(new String[] { uid, token });
			}

			public void onAuthFailed(String error) {
				heard.add(new String[] { "failed", error });
			}
		});
		// This waits until the listener has heard anything. Only the first call is returned.
		GameRun.until("signInLK", GameRun.nonEmpty(heard));
		return heard.get(0);
	}

	/** The trial account of another device. */
	private String otherAccount() {
		// A random device id makes a new visitor on every call.
		return server.accounts.createVisitor(UUID.randomUUID().toString()).getPassportName();
	}

	/** Waits for the showing alert dialog with the title and presses OK. */
	private static void confirm(String title) throws Exception {
		awaitDialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog awaitDialog(final String title) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		GameRun.until("dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				found[0] = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf keeps a dialog without a title from throwing during the
				// comparison.
				return found[0] != null && found[0].isShowing() && title.equals(String.valueOf(shadowOf(found[0]).getTitle()));
			}
		});
		return found[0];
	}

	/** Records what an LKAuthStateListener hears, one line per call. */
	private static class States implements LKAuthStateListener {
		private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void onSwitchFinish(String uid, String token, String account, String channel, String[] friends) {
			calls.add("switch " + uid + " " + token);
		}

		public void onSwitchFailed() {
			calls.add("switch failed");
		}

		public void onRelaFinish(String uid, String token, String account, String channel, String[] friends) {
			// A null friends array prints as "null", which gives "rela null null null" for Google
			// links.
			calls.add("rela " + account + " " + channel + " " + (friends == null ? null : java.util.Arrays.toString(friends)));
		}

		public void onRelaFailed() {
			calls.add("failed");
		}

		public void onRelaDuplicated() {
			calls.add("duplicated");
		}

		void await() throws Exception {
			GameRun.until("link result", GameRun.nonEmpty(calls));
		}

		String first() {
			return calls.get(0);
		}
	}

	/** Records what an FBShareListener hears. */
	private static class Shares implements FBShareListener {
		private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void onShareSuccess() {
			calls.add("success");
		}

		public void onShareFailed() {
			calls.add("fail");
		}

		String await(final int count) throws Exception {
			GameRun.until("share results", new Callable<Boolean>() {
				public Boolean call() {
					// The check is >= so extra calls still reach the returned string, where the
					// assertion sees them.
					return calls.size() >= count;
				}
			});
			return calls.toString();
		}
	}
}
