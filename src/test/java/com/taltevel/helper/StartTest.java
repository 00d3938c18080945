package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Start: the launcher activity is Unity's current activity; init reaches the game object. */
	@Test
	public void startThenInitSendsTheInitResultToTheGameObject() throws Exception {
		GameRun run = new GameRun();
		assertEquals(run.host, UnityPlayer.currentActivity);

		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");

		String[] message = GameRun.message("onInitFinish");
		assertEquals(GameRun.GAME_OBJECT, message[0]);
		// The result field is itself a JSON string, so it is parsed a second time.
		JSONObject reply = new JSONObject(message[2]);
		assertEquals("SUCCESS", reply.getString("state"));
		JSONObject init = new JSONObject(reply.getString("result"));
		assertEquals(100201, init.getInt("versionCode"));
		assertFalse(init.getBoolean("hasUserCenter"));
		assertFalse(init.getBoolean("hasLogoutUI"));
	}

	/** Init while the server fails the lookup of the device's accounts: the game object hears a failed init. */
	@Test
	public void initFailsWhenTheAccountLookupFails() throws Exception {
		GameRun run = new GameRun();
		// The lookup of the device's accounts fails for as long as this flag is set.
		run.server.accounts.failGetAccountById = true;
		try {
			UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
			// Any onInitFinish with state FAILED passes, and a SUCCESS reply alone keeps the wait
			// going.
			GameRun.until("a failed init", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					for (String[] m : GameRun.messages()) {
						if (m[1].equals("onInitFinish") && new JSONObject(m[2]).getString("state").equals("FAILED")) {
							return true;
						}
					}
					return false;
				}
			});
		} finally {
			// This is cleared even when the wait fails, so the failing lookup cannot outlast this
			// test.
			run.server.accounts.failGetAccountById = false;
		}
	}
}
