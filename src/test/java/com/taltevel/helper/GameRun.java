package com.taltevel.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lk.sdk.auth.control.LKAuthClient;
import com.taltevel.helper.utils.Helper;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Plays the game's side under Robolectric: starts the stand-in server and the host activity,
 * opens the activities the SDK starts, types into its dialogs and waits for Unity's messages.
 */
public class GameRun {

	public static final String GAME_OBJECT = "GameObj";

	public final StandInServer server;
	public final Activity host;

	public GameRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Started with the app key the manifest declares under TALDATEC_APPKEY.
		server = StandInServer.start(Helper.getMeteDataByKey(app, "TALDATEC_APPKEY"));
		// Cleared before the host starts, so no message from an earlier test can match.
		UnityPlayer.messages.clear();
		host = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup().get();
	}

	/**
	 * Runs the main looper, moving its clock on as time passes, until the condition holds; fails
	 * after ten seconds.
	 */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// A real-time limit. Each pass sleeps 20 ms and moves the looper clock 100 ms, so 10 s
		// allow at most about 500 passes, some 50 s of looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Runs whatever the last step posted, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first message Unity received on the given method, waiting for it. */
	public static String[] message(final String method) throws Exception {
		// A one-slot holder, because the anonymous Callable cannot assign a local.
		final String[][] found = new String[1][];
		until("Unity message " + method, new Callable<Boolean>() {
			public Boolean call() {
				// Workers add to the list from other threads, so it is read under its lock.
				synchronized (UnityPlayer.messages) {
					// The first match in arrival order wins; a message is [game object, method,
					// argument].
					for (String[] m : UnityPlayer.messages) {
						if (m[1].equals(method)) {
							found[0] = m;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static Activity openStarted(Activity from) throws Exception {
		// Each call takes the next started intent, so two calls open two different activities.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from);
		}
		// The intent must name an Activity class by its full name, or this throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view with the tag in the dialog shown last. */
	public static View view(String tag) {
		return view(ShadowDialog.getLatestDialog(), tag);
	}

	/** The view with the tag in the given dialog. */
	public static View view(Dialog dialog, String tag) {
		// A missing dialog gives the same AssertionError as a missing view, not a
		// NullPointerException.
		View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewWithTag(tag);
		if (view == null) {
			throw new AssertionError("no view tagged " + tag + " in " + dialog);
		}
		return view;
	}

	public static void type(String tag, String text) {
		type(ShadowDialog.getLatestDialog(), tag, text);
	}

	public static void type(Dialog dialog, String tag, String text) {
		((EditText) view(dialog, tag)).setText(text);
	}

	public static void click(String tag) {
		click(ShadowDialog.getLatestDialog(), tag);
	}

	public static void click(Dialog dialog, String tag) {
		view(dialog, tag).performClick();
		// Runs what the click posted, so its effects are visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A condition that holds once the list has something in it. */
	public static Callable<Boolean> nonEmpty(final List<?> list) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !list.isEmpty();
			}
		};
	}

	/** A Java game's activity: it forwards its activity results to the bridge, as the game must. */
	public static class JavaGame extends Activity {
		/**
		 * Static, so every JavaGame instance and every test share one bridge.
		 */
		public static final PluginInterface bridge = new PluginInterface();

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Called after super, so every result reaches the bridge.
			bridge.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** An app of the LK account SDK: it hands its activity results to LKAuthClient, as it must. */
	public static class LkApp extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			LKAuthClient.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/** A Java game's init listener that needs no answer. */
	public static class NoInit implements Listener.InitListener {
		public void onInitSuccess(String result) {
		}

		public void onInitFailed() {
		}

		public void onLogoutSuccess() {
		}

		public void onSwitchAccountSuccess(String result) {
		}

		public void onSwitchAccountFailed(int code) {
		}
	}

	/** Every message Unity has received so far. */
	public static List<String[]> messages() {
		synchronized (UnityPlayer.messages) {
			// A copy taken under the lock, so callers can iterate it without the lock.
			return new ArrayList<String[]>(UnityPlayer.messages);
		}
	}
}
