package com.taltevel.helper;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): plays the game's part under Robolectric. It starts the stand-in
 * server, launches OKUnityPlayerNativeActivity, calls UnityPluginInterface's init, then login with
 * the account and password given on the command line, typed into the login dialog as a player
 * would, and prints every message Unity receives. Run it with
 * mvn -B -q test -Dtest=StartExample -Daccount=player@example.com -Dpassword=secret12
 * or, for a Facebook login as a stand-in Facebook user, -DfbId=100000000000042 -DfbName="Example Player".
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		// The defaults let the example run with no -D options.
		String account = System.getProperty("account", "player@example.com");
		String password = System.getProperty("password", "secret12");

		GameRun run = new GameRun();
		// The account exists on the game's server, as a player's account would.
		run.server.accounts.createAccount(account, password, "another-device");

		UnityPluginInterface unity = UnityPluginInterface.getInstance();
		unity.TALTEVELInit(GameRun.GAME_OBJECT, "");
		GameRun.message("onInitFinish");

		unity.TALTEVELLogin(GameRun.GAME_OBJECT, "");
		GameRun.openStarted(run.host);
		// When fbId is given, the Facebook button is used and account and password are only used
		// to create the server account.
		String fbId = System.getProperty("fbId");
		if (fbId != null) {
			// A Facebook login as the stand-in Facebook user chosen on the command line.
			LoginManager.setStandInUser(fbId, System.getProperty("fbName", "Stand-in Player"), null);
			GameRun.click("lk_sdk_facebook_login");
		} else {
			GameRun.type("lk_sdk_login_dialog_userid_edittext", account);
			GameRun.type("lk_sdk_login_dialog_password_edittext", password);
			GameRun.click("lk_sdk_login_dialog_login_button");
		}
		// This is reached before printing, so the printed list contains at least the login result.
		GameRun.message("onLoginFinish");

		for (String[] m : GameRun.messages()) {
			// Each message is game object, method, then the JSON payload.
			System.out.println("Unity received: " + m[0] + "." + m[1] + " " + m[2]);
		}
	}
}
