package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.taldatec.sdk.ui.WebViewWrapper;
import com.taldatec.sdk.widget.WrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Opening a URL from the game, and the SDK's own web page (WrapperActivity function code 65541). */
@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {

	private static final String PAGE = "http://127.0.0.1:18090/news/today.html";

	/** onOpenUrl from either bridge hands the URL to the system's ACTION_VIEW handler. */
	@Test
	public void onOpenUrlFromBothBridgesStartsTheViewIntent() throws Exception {
		GameRun run = new GameRun();
		UnityPluginInterface.getInstance().TALTEVELInit(GameRun.GAME_OBJECT, "");
		GameRun.message("onInitFinish");
		UnityPluginInterface.getInstance().onOpenUrl(PAGE, "");
		// Under Robolectric, work posted to the main looper runs only when the looper is idled, so
		// the started activity is read after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertView(PAGE, shadowOf(run.host).getNextStartedActivity());

		// The Java bridge is set up on its own plain activity, so its view intent is started from
		// that activity and read from that activity's shadow.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginInterface java = new PluginInterface();
		java.TALTEVELInit(game, "", new GameRun.NoInit());
		// The query makes this URL differ from the first one, so the check cannot pass on the
		// intent that the Unity bridge started.
		java.onOpenUrl(PAGE + "?from=java", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertView(PAGE + "?from=java", shadowOf(game).getNextStartedActivity());
	}

	/** Function code 65541 shows the page in a WebViewWrapper; the page's Unity.call("exit") closes it. */
	@Test
	public void wrapperActivityShowsTheWebPage() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.setClassName("com.galvitra.tw.qmjs.aos", WrapperActivity.class.getName())
				.putExtra("function_code", 65541)
				.putExtra("function_URL", PAGE);
		WrapperActivity page = Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();

		ViewGroup content = page.findViewById(android.R.id.content);
		// This relies on the WebViewWrapper being the first child of the activity's content view.
		WebViewWrapper web = (WebViewWrapper) content.getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertFalse(web.onBackKey());

		WebViewWrapper.MyInterface unity = (WebViewWrapper.MyInterface) shadow.getJavascriptInterface("Unity");
		// A command other than "exit" leaves the page open.
		unity.call("stay");
		assertFalse(page.isFinishing());
		unity.call("exit");
		assertTrue(page.isFinishing());
	}

	private static void assertView(String url, Intent started) {
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Both sides go through Uri.parse, so the URL string must match exactly, query included.
		assertEquals(Uri.parse(url), started.getData());
	}
}
