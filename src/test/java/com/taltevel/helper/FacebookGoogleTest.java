package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.Plus;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.AccountService;

/**
 * Facebook and Google login from the login dialog, and Facebook share from both bridges, as the
 * game runs them: bridge -> PlatformState -> LKSdkPlatform -> login dialog -> stand-in sign-in ->
 * stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookGoogleTest {

	/** Facebook login: the server registers and logs in the type 11 account; Facebook is remembered. */
	@Test
	public void facebookLoginFromTheLoginDialogReachesTheGame() throws Exception {
		// An empty login type means none is remembered, so the dialog waits for a click.
		GameRun run = start("");
		LoginManager.setStandInUser("100000000000777", "Fb Player", "fb-token-777");

		JSONObject login = login(run, "lk_sdk_facebook_login", "SUCCESS");
		AccountService.Account account = run.server.accounts.account(login.getString("userId"));
		assertEquals(AccountService.TYPE_FACEBOOK, account.getType());
		// The third id kept is the token passed third; the first value comes back as fbid.
		assertEquals("fb-token-777", account.getThirdId());
		assertEquals(account.getToken(), login.getString("token"));
		assertEquals("facebook", login.getJSONObject("extPara").getString("userType"));
		assertEquals("Fb Player", login.getJSONObject("extPara").getString("userName"));
		assertEquals("100000000000777", login.getString("fbid"));
		assertEquals("facebook", loginType(run));
	}

	/**
	 * Google login: a registration the server refuses reaches the game as a failed login (CANCEL);
	 * then the server registers and logs in the type 10 account; Google is remembered.
	 */
	@Test
	public void googleLoginFromTheLoginDialogReachesTheGame() throws Exception {
		GameRun run = start("");
		Plus.setStandInAccount("player@gmail.example", "google-token-1");
		// A refused registration must reach the game as CANCEL; the same flow then succeeds once
		// the flag is cleared.
		run.server.accounts.refuseThirdRegister = true;
		login(run, "lk_sdk_google_login", "CANCEL");
		run.server.accounts.refuseThirdRegister = false;

		JSONObject login = login(run, "lk_sdk_google_login", "SUCCESS");
		AccountService.Account account = run.server.accounts.account(login.getString("userId"));
		assertEquals(AccountService.TYPE_GOOGLE, account.getType());
		assertEquals("player@gmail.example", account.getThirdId());
		assertEquals(account.getToken(), login.getString("token"));
		assertEquals("google", login.getJSONObject("extPara").getString("userType"));
		assertEquals("google", loginType(run));
	}

	/**
	 * A remembered login type signs in with no click: the same account again; a cancelled sign-in
	 * (no stand-in user) reaches the game as a failed login (CANCEL, as PlatformState reports it).
	 */
	@Test
	public void rememberedLoginTypeSignsInAtOnceAndCancelReachesTheGame() throws Exception {
		GameRun run = start("facebook");
		// A null token still signs in.
		LoginManager.setStandInUser("100000000000778", "Fb Again", null);
		String first = login(run, null, "SUCCESS").getString("userId");
		// Logging in again gives the same userId, so the account is not registered twice.
		assertEquals(first, login(run, null, "SUCCESS").getString("userId"));

		// No user means the sign-in is cancelled, which reaches the game as CANCEL.
		LoginManager.setStandInUser(null, null, null);
		login(run, null, "CANCEL");
		// With the remembered type switched to google and no account, the result is also CANCEL.
		setLoginType(run, "google");
		Plus.setStandInAccount(null, null);
		login(run, null, "CANCEL");
	}

	/** Unity bridge: link (shareType "1") and picture file shares answer on the named method. */
	@Test
	public void unityShareOfALinkAndAPictureAnswersSuccessOrFail() throws Exception {
		start("");
		UnityPluginInterface unity = UnityPluginInterface.getInstance();
		String link = "{\"shareType\":\"1\",\"linkUrl\":\"http://127.0.0.1:18090/img/a\",\"shareTitle\":\"T\"}";
		String picture = "{\"shareType\":\"2\",\"imagePath\":\"" + pictureFile() + "\"}";

		ShareDialog.setStandInOutcome(Boolean.TRUE);
		assertEquals("success", unityShare(unity, "onLink", link));
		assertEquals("success", unityShare(unity, "onPicture", picture));
		ShareDialog.setStandInOutcome(Boolean.FALSE);
		assertEquals("fail", unityShare(unity, "onLinkError", link));
		// A null outcome, a cancelled share, is reported as "fail" too.
		ShareDialog.setStandInOutcome(null);
		assertEquals("fail", unityShare(unity, "onPictureCancel", picture));
		ShareDialog.setStandInOutcome(Boolean.TRUE);
		// The outcome is set to success, so the failure can only come from the missing file.
		assertEquals("fail", unityShare(unity, "onNoFile", "{\"imagePath\":\"/no/such/file.png\"}"));
	}

	/** Java bridge: the game's FBShareListener hears the outcome of link and picture shares. */
	@Test
	public void javaShareOfALinkAndAPictureTellsTheListener() throws Exception {
		new GameRun();
		GameRun.JavaGame game = Robolectric.buildActivity(GameRun.JavaGame.class).setup().get();
		final List<String> inits = new ArrayList<String>();
		GameRun.JavaGame.bridge.TALTEVELInit(game, "", new RecordingInit(inits));
		// Init must finish before sharing through the Java bridge.
		GameRun.until("init", GameRun.nonEmpty(inits));

		ShareDialog.setStandInOutcome(Boolean.TRUE);
		assertEquals("success", javaShare(game, "{\"shareType\":\"1\",\"linkUrl\":\"http://127.0.0.1:18090/img/a\"}"));
		// No shareType with an imagePath is shared as a picture.
		assertEquals("success", javaShare(game, "{\"imagePath\":\"" + pictureFile() + "\"}"));
		ShareDialog.setStandInOutcome(Boolean.FALSE);
		assertEquals("fail", javaShare(game, "{\"shareType\":\"1\",\"linkUrl\":\"http://127.0.0.1:18090/img/a\"}"));
	}

	// ------------------------------------------------------------------ the game's side

	private static GameRun start(String loginType) throws Exception {
		GameRun run = new GameRun();
		setLoginType(run, loginType);
		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
		// Waits until init has reached the game before any login.
		GameRun.message("onInitFinish");
		return run;
	}

	/**
	 * Logs in from the login dialog: clicks the button with the tag (null = no click, the
	 * remembered login type acts); returns the login result the game got in the expected state.
	 */
	private static JSONObject login(GameRun run, String button, String state) throws Exception {
		// Cleared so onLoginFinish is this login's reply and not an earlier one.
		UnityPlayer.messages.clear();
		UnityPluginInterface.getInstance().TALTEVELLogin(GameRun.GAME_OBJECT, "");
		// The login activity the host asked for is opened by hand, as the system would.
		Activity wrapper = GameRun.openStarted(run.host);
		// the login dialog acts on the remembered login type 300 ms after it opens; a player clicks later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		if (button != null) {
			GameRun.click(button);
		}
		// Element 2 of a message is the JSON payload.
		JSONObject reply = new JSONObject(GameRun.message("onLoginFinish")[2]);
		assertEquals(reply.toString(), state, reply.getString("state"));
		if (state.equals("SUCCESS")) {
			// The login screen closes only on success.
			assertTrue("the login screen closes", wrapper.isFinishing());
			return new JSONObject(reply.getString("result"));
		}
		// Null for any state other than SUCCESS.
		return null;
	}

	private static String loginType(GameRun run) {
		// The file name and key must match the ones the SDK uses for the remembered login type.
		return run.host.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).getString("loginType", "");
	}

	private static void setLoginType(GameRun run, String type) {
		// commit writes at once, so the value is in place before init or login reads it.
		run.host.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).edit()
				.putString("loginType", type).commit();
	}

	private static String unityShare(UnityPluginInterface unity, String method, String json) throws Exception {
		unity.facebookShare(GameRun.GAME_OBJECT, method, json);
		return GameRun.message(method)[2];
	}

	private static String javaShare(GameRun.JavaGame game, String json) throws Exception {
		// Synchronized because the listener may be called off the test thread.
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		GameRun.JavaGame.bridge.facebookShare(game, json, new FBShareListener() {
			public void onShareSuccess() {
				heard.add("success");
			}

			public void onShareFailed() {
				heard.add("fail");
			}
		});
		GameRun.until("share result", GameRun.nonEmpty(heard));
		return heard.get(0);
	}

	/** A small PNG in the app's files, as a game would save a screenshot. */
	private static String pictureFile() throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
		// 8x8 pixels; PNG is lossless, so the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	private static class RecordingInit implements Listener.InitListener {
		private final List<String> results;

		RecordingInit(List<String> results) {
			this.results = results;
		}

		public void onInitSuccess(String result) {
			results.add(result);
		}

		public void onInitFailed() {
			results.add("failed");
		}

		/**
		 * The share tests do not use these callbacks.
		 */
		public void onLogoutSuccess() {
		}

		public void onSwitchAccountSuccess(String result) {
		}

		public void onSwitchAccountFailed(int code) {
		}
	}
}
