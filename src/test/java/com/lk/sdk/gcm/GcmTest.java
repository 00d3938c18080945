package com.lk.sdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galvitra.tw.qmjs.aos.R;
import com.taltevel.helper.GameRun;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.UnityPluginInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * GCM: the game's invokeGCM from either bridge registers (or reuses the stored id) and posts it to
 * the game's server; a push message that reaches the manifest's receiver becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	/**
	 * This is the action GCM messages are broadcast with.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GameRun run;
	private Application app;

	@Before
	public void start() throws Exception {
		run = new GameRun();
		app = RuntimeEnvironment.getApplication();
		// A new process: the manager singleton is made afresh (Robolectric keeps statics between tests).
		Field manager = TWGcmManager.class.getDeclaredField("mInstance");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	/** Unity's invokeGCM on a fresh install: registers with the sender id, keeps the id, posts it with userInfo. */
	@Test
	public void unityInvokeGcmRegistersKeepsAndPostsTheId() throws Exception {
		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
		GameRun.message("onInitFinish");

		UnityPluginInterface.getInstance().invokeGCM(GameRun.GAME_OBJECT, "{\"uid\":\"gcm-unity\"}");

		// The registration id for sender 123456789012 is built from the sender id and the package
		// name.
		String id = "standin-123456789012-" + app.getPackageName();
		assertEquals(id, posted("{\"uid\":\"gcm-unity\"}"));
		assertEquals(id, GoogleUtil.getRegisterId(run.host));
		// A single register log line means it registered once.
		assertEquals(1, logs("StandIn.GCM", "register ").size());
	}

	/** Java bridge: a stored id is reused without registering; an empty userInfo posts nothing. */
	@Test
	public void javaInvokeGcmReusesTheStoredIdAndNeedsUserInfo() throws Exception {
		GoogleUtil.storeRegisterId(run.host, "id-from-last-start");
		PluginInterface bridge = new PluginInterface();
		bridge.TALTEVELInit(run.host, "", new GameRun.NoInit());
		// The main looper is run so that init's posted work ends before registrations are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Only posts made after init are counted.
		int before = run.server.gcm.registrations.size();

		// The empty userInfo posts nothing, so exactly one new registration is expected.
		bridge.invokeGCM(run.host, "backInfo", "");
		bridge.invokeGCM(run.host, "backInfo", "{\"uid\":\"gcm-java\"}");

		assertEquals("id-from-last-start", posted("{\"uid\":\"gcm-java\"}"));
		assertEquals(before + 1, run.server.gcm.registrations.size());
		// No register log line means the stored id was reused.
		assertTrue(logs("StandIn.GCM", "register ").isEmpty());
	}

	/** A failed registration (here: no sender id) is reported, and the next initGcm registers again. */
	@Test
	public void initGcmRegistersAgainAfterAFailedRegistration() throws Exception {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		TWGcmManager.GCMCallBackListener listener = new TWGcmManager.GCMCallBackListener() {
			public void onRigisterOkCallBack(String registrationId) {
				heard.add(registrationId);
			}

			public void onInitFailCallBack() {
				heard.add("failed");
			}
		};
		// An empty sender id makes the registration fail.
		TWGcmManager.getInstance().initGcm(run.host, "", listener);
		GameRun.until("the failure", GameRun.nonEmpty(heard));
		TWGcmManager.getInstance().initGcm(run.host, "123456789012", listener);
		GameRun.until("the second outcome", new Callable<Boolean>() {
			public Boolean call() {
				return heard.size() > 1;
			}
		});
		// The same listener hears both outcomes, failure first and then the id.
		assertEquals("[failed, standin-123456789012-" + app.getPackageName() + "]", heard.toString());
	}

	/** A message ('#' for quotes) becomes a notification with its title and text that opens the game. */
	@Test
	public void pushMessageBecomesANotification() throws Exception {
		push(message("{#Txt#:#Double rewards tonight#}", "Event"), null);

		Notification shown = notification();
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double rewards tonight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_AUTO_CANCEL is the only flag set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags);
		assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(OKUnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());
	}

	/** With an ImgURL the picture is fetched from the server and shown as a big picture. */
	@Test
	public void pushWithImageShowsABigPicture() throws Exception {
		push(message("{#Txt#:#New hero#,#ImgURL#:#http://127.0.0.1:18090/img/hero.png#}", "Hero"), null);

		// The picture is fetched before the notification is posted, so the wait is needed.
		GameRun.until("the picture notification", new Callable<Boolean>() {
			public Boolean call() {
				return manager().getActiveNotifications().length > 0;
			}
		});
		Notification shown = notification();
		assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
		Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
		assertNotNull(picture);
		assertEquals(16, picture.getWidth());
		assertEquals("New hero", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
	}

	/** A deleted-messages notice is only acknowledged: no notification. */
	@Test
	public void deletedMessagesNoticeShowsNothing() throws Exception {
		Intent notice = message(null, null);
		notice.putExtra("message_type", "deleted_messages");
		// The result starts as RESULT_CANCELED, so RESULT_OK shows the receiver set it.
		final int[] result = { Activity.RESULT_CANCELED };
		push(notice, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultCode();
			}
		});

		assertEquals(Activity.RESULT_OK, result[0]);
		assertEquals(0, manager().getActiveNotifications().length);
	}

	private Intent message(String message, String title) {
		Intent intent = new Intent(RECEIVE);
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		intent.putExtra("from", "123456789012");
		if (message != null) {
			intent.putExtra("message", message);
			intent.putExtra("title", title);
		}
		return intent;
	}

	/** Delivers the message as GCM does: an ordered broadcast to the manifest's receiver. */
	private void push(Intent intent, BroadcastReceiver last) {
		// The last receiver runs after the manifest's receiver and reads the result code it left.
		app.sendOrderedBroadcast(intent, null, last, null,
				Activity.RESULT_CANCELED, null, null);
		// Running the main looper delivers the broadcast before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		Notification shown = shadowOf(manager()).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertNotNull("no notification", shown);
		return shown;
	}

	/** Waits for the server to receive the userInfo; returns the registration id that came with it. */
	private String posted(final String userInfo) throws Exception {
		final String[] id = new String[1];
		GameRun.until("registration for " + userInfo, new Callable<Boolean>() {
			public Boolean call() {
				// The server's list is locked while iterating, since it may be added to meanwhile.
				synchronized (run.server.gcm.registrations) {
					for (String[] r : run.server.gcm.registrations) {
						// If more than one post carries this userInfo, the last one's id is kept.
						if (userInfo.equals(r[0])) {
							id[0] = r[1];
						}
					}
				}
				return id[0] != null;
			}
		});
		return id[0];
	}

	private static List<String> logs(String tag, String start) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg);
			}
		}
		return found;
	}
}
