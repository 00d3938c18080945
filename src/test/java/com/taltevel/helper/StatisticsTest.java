package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Statistics and tracking as the game drives them: AdWords reports from both bridges, the AppsFlyer
 * login event, the application's tracking start and the lifecycle forwards to the ad/tracking SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private static final String ROLE = "{\"userId\":\"u-7\",\"roleId\":\"r-7\",\"serverId\":\"s1\"}";
	/**
	 * The enter-game report is sent as not repeatable and the statistics report as repeatable,
	 * both with value 0.
	 */
	private static final String ENTER_GAME = "StandIn.AdWords: reportWithConversionId 987654321 label StandInEnterGameLabel value 0 repeatable false";
	private static final String STATISTICS = "StandIn.AdWords: reportWithConversionId 987654321 label StandInStatisticsLabel value 0 repeatable true";
	private static final String HOST = OKUnityPlayerNativeActivity.class.getName();
	/**
	 * Only these tags are compared in order; Facebook and AdWords lines are checked on their own.
	 */
	private static final String[] TRACKERS = { "StandIn.Adbert", "StandIn.Chartboost", "StandIn.FBAppEvents",
			"StandIn.InMobi", "StandIn.AppsFlyer" };

	private GameRun run;

	@Before
	public void start() throws Exception {
		run = new GameRun();
		// Every test starts after a finished init through the Unity bridge.
		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
		GameRun.message("onInitFinish");
	}

	/** Enter game and exit statistics (channel "google") from both bridges reach AdWords. */
	@Test
	public void enterGameAndExitStatisticsFromBothBridges() throws Exception {
		// The log is cleared so that lines from start-up and init do not count.
		ShadowLog.clear();
		UnityPluginInterface.getInstance().TALTEVELEnterGame(ROLE);
		UnityPluginInterface.getInstance().onExitStatistics("google");

		PluginInterface java = new PluginInterface();
		// The Java bridge is initialised on the Unity host, and its lines follow the Unity
		// bridge's in the expected list.
		java.TALTEVELInit(run.host, "", new GameRun.NoInit());
		java.TALTEVELEnterGame(ROLE);
		java.onExitStatistics(run.host, "google");

		assertEquals(Arrays.asList(ENTER_GAME, STATISTICS, ENTER_GAME, STATISTICS), logs("StandIn.AdWords"));
	}

	/** Exit statistics for another channel record nothing, from either bridge. */
	@Test
	public void otherChannelRecordsNoStatistics() throws Exception {
		ShadowLog.clear();
		UnityPluginInterface.getInstance().onExitStatistics("facebook");
		// "Google" differs from "google" only by case, and it still records nothing.
		new PluginInterface().onExitStatistics(run.host, "Google");

		assertTrue(logs("StandIn.AdWords").isEmpty());
	}

	/**
	 * The application starts AppsFlyer tracking; the host activity sets up Facebook and Adbert
	 * (initAdForTaiwan) and forwards its lifecycle to Facebook app events, InMobi, AppsFlyer and
	 * Chartboost.
	 */
	@Test
	public void applicationStartsTrackingAndHostActivityForwardsItsLifecycle() throws Exception {
		// No clear has run yet, so the application's start-up lines from before this test are
		// still in the log.
		List<String> start = logs("StandIn.AppsFlyer");
		assertTrue(start.toString(), start.contains("StandIn.AppsFlyer: setAppsFlyerKey StandInAppsFlyerKey"));
		assertTrue(start.toString(), start.contains("StandIn.AppsFlyer: sendTracking " + run.host.getPackageName()));

		ShadowLog.clear();
		// A second host is built, and UnityPlayer.currentActivity now points to it rather than
		// run.host.
		ActivityController<OKUnityPlayerNativeActivity> host = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup();
		assertEquals(host.get(), UnityPlayer.currentActivity);
		// The last Chartboost onPause in the expected list, after onStop, is the line that destroy
		// forwards.
		host.pause().stop().destroy();

		assertTrue(logs("StandIn.Facebook").contains("StandIn.Facebook: sdkInitialize " + run.host.getPackageName()));
		// Adbert is sent at creation, ahead of every onStart line.
		assertEquals(Arrays.asList(
				"StandIn.Adbert: send game 2001 apply 3001 " + HOST,
				"StandIn.Chartboost: onStart " + HOST,
				"StandIn.FBAppEvents: activateApp " + HOST,
				"StandIn.InMobi: startSessionManually",
				"StandIn.AppsFlyer: onActivityResume " + HOST,
				"StandIn.Chartboost: onResume " + HOST,
				"StandIn.FBAppEvents: deactivateApp " + HOST,
				"StandIn.InMobi: endSessionManually",
				"StandIn.AppsFlyer: onActivityPause " + HOST,
				"StandIn.Chartboost: onPause " + HOST,
				"StandIn.Chartboost: onStop " + HOST,
				"StandIn.Chartboost: onPause " + HOST), logs(TRACKERS));
	}

	/** PluginInterface's init sets up InMobi and Chartboost (initAd) and forwards the game's lifecycle. */
	@Test
	public void pluginInterfaceSetsUpAdsAndForwardsTheLifecycle() throws Exception {
		// A plain activity, so every line names its class and not the host's class.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		String name = game.getClass().getName();
		// The log is cleared after the activity is built, so only init and the forwarded lifecycle
		// are compared.
		ShadowLog.clear();
		PluginInterface java = new PluginInterface();
		java.TALTEVELInit(game, "", new GameRun.NoInit());
		java.onStart();
		java.onResume();
		java.onPause();
		java.onStop();
		java.onDestroy();

		// Init logs InMobi and Chartboost setup first, and destroy again ends with a Chartboost
		// onPause.
		assertEquals(Arrays.asList(
				"StandIn.InMobi: initialize StandInInMobiAccount " + name,
				"StandIn.Chartboost: startWithAppId StandInChartboostAppId signature (given) " + name,
				"StandIn.Chartboost: setLoggingLevel ALL",
				"StandIn.Chartboost: onCreate " + name,
				"StandIn.Chartboost: onStart " + name,
				"StandIn.FBAppEvents: activateApp " + name,
				"StandIn.InMobi: startSessionManually",
				"StandIn.AppsFlyer: onActivityResume " + name,
				"StandIn.Chartboost: onResume " + name,
				"StandIn.FBAppEvents: deactivateApp " + name,
				"StandIn.InMobi: endSessionManually",
				"StandIn.AppsFlyer: onActivityPause " + name,
				"StandIn.Chartboost: onPause " + name,
				"StandIn.Chartboost: onStop " + name,
				"StandIn.Chartboost: onPause " + name), logs(TRACKERS));
		// sdkInitialize is checked by presence only, since its position relative to the tracker
		// lines is not pinned.
		assertTrue(logs("StandIn.Facebook").contains("StandIn.Facebook: sdkInitialize " + game.getPackageName()));
	}

	/** "tag: message" of every log line with one of the tags, in order. */
	private static List<String> logs(String... tags) {
		List<String> wanted = Arrays.asList(tags);
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Tags must match exactly, and lines keep the order in which they were logged.
			if (wanted.contains(item.tag)) {
				found.add(item.tag + ": " + item.msg);
			}
		}
		return found;
	}

}
