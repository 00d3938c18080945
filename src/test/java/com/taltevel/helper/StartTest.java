package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		JSONObject reply = new JSONObject(message[2]);
		assertEquals("SUCCESS", reply.getString("state"));
		JSONObject init = new JSONObject(reply.getString("result"));
		assertEquals(100201, init.getInt("versionCode"));
		assertFalse(init.getBoolean("hasUserCenter"));
		assertFalse(init.getBoolean("hasLogoutUI"));
	}
}
