package com.taldatec.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitra.tw.qmjs.aos.R;
import com.taldatec.pay.util.HintDialog;
import com.taldatec.sdk.ui.PayView;
import com.taldatec.sdk.ui.WindowAnimation;
import com.taldatec.sdk.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The widgets the SDK offers to callers, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Footer text the list widgets show while more can be loaded, matched verbatim;
	 * onLoadMoreComplete(false) brings it back.
	 */
	private static final String MORE = "點擊查看更多";
	/**
	 * Footer text after onLoadMoreComplete(true); from then on taps on the footer start no load.
	 */
	private static final String DONE = "更多功能更新中";

	private Activity activity;
	/**
	 * Counts onLoadMore calls. It is a field so the anonymous listeners can change it, and JUnit
	 * builds a new instance per test, so each test starts at 0.
	 */
	private int loads;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Runs before every test, so each widget built below finds ResourceManager set up on this
		// activity.
		ResourceManager.init(activity);
	}

	/** HintDialog: an alert with the confirm button, and a progress dialog shown and dismissed. */
	@Test
	public void hintDialogShowsAnAlertAndProgress() {
		HintDialog.getInstance().ShowAlertDialog(activity, "Google Play", "Item delivered");
		// Runs what the call posted to the main looper, so the dialog is showing before it is
		// looked up.
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Google Play", shadowOf(alert).getTitle().toString());
		assertEquals("Item delivered", shadowOf(alert).getMessage().toString());
		assertEquals("確定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(alert.isShowing());

		// The alert is already closed, so the latest dialog looked up inside is the progress
		// dialog.
		assertFalse(progressShownAndDismissed(activity, "Verifying purchase").isShowing());
	}

	/** Shows HintDialog's progress on the activity, checks that it shows the text, and dismisses it. */
	private AlertDialog progressShownAndDismissed(Activity on, String text) {
		HintDialog.getInstance().ShowProgressDialog(on, text);
		idle();
		// The cast fails if ShowProgressDialog stops building an AlertDialog.
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Searches every TextView in the window, so the check does not depend on which view of the
		// layout holds the text.
		assertTrue(texts(progress.getWindow().getDecorView()).contains(text));
		// No idle follows: callers check isShowing at once, so the dismissal must not wait on a
		// posted step.
		HintDialog.getInstance().DismissProgressDialog();
		return progress;
	}

	/** HintDialog's progress: shown and dismissed at once from a worker; shown again on a new activity after the first finished. */
	@Test
	public void hintDialogProgressFromAWorkerAndOnANewActivity() throws Exception {
		// Show and dismiss back to back off the main thread. Once the looper has run, nothing may
		// be left showing, whichever order the posted work ends up in.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				HintDialog.getInstance().ShowProgressDialog(activity, "Verifying purchase");
				HintDialog.getInstance().DismissProgressDialog();
			}
		});
		worker.start();
		// Joined before idling, so everything both calls posted is queued by then.
		worker.join();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		HintDialog.getInstance().ShowProgressDialog(activity, "Verifying purchase");
		idle();
		// The first activity finishes while its progress dialog still shows; the next show must
		// use the new activity.
		activity.finish();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		progressShownAndDismissed(next, "Restoring purchase");
	}

	/** LkSDKCustomListView's footer: normal -> loading (one load per tap) -> normal -> over (taps ignored). */
	@Test
	public void customListViewFooterPages() {
		LkSDKCustomListView list = new LkSDKCustomListView(activity);
		list.setOnRefreshListener(new LkSDKCustomListView.OnRefreshLoadingMoreListener() {
			public void onLoadMore() {
				loads++;
			}
		});
		View footer = footer(list);

		tap(footer);
		// A second tap while loading is ignored: loads stays 1.
		tap(footer);
		assertEquals(1, loads);
		// The text is null because the words are hidden while loading.
		assertFooter(footer, true, null);

		list.onLoadMoreComplete(false);
		assertFooter(footer, false, MORE);
		tap(footer);
		assertEquals(2, loads);

		list.onLoadMoreComplete(true);
		assertFooter(footer, false, DONE);
		tap(footer);
		assertEquals(2, loads);
	}

	/** LKSDKCustomBoutique's footer loads on a tap and ends with the "done" text. */
	@Test
	public void boutiqueFooterLoadsThenEnds() {
		LKSDKCustomBoutique boutique = new LKSDKCustomBoutique(activity);
		boutique.setOnRefreshListener(new LKSDKCustomBoutique.OnRefreshLoadingMoreListener() {
			public void onLoadMore() {
				loads++;
			}
		});
		View footer = footer(boutique);

		tap(footer);
		assertEquals(1, loads);
		assertFooter(footer, true, null);
		boutique.onLoadMoreComplete(true);
		assertFooter(footer, false, DONE);
		tap(footer);
		assertEquals(1, loads);
	}

	/** LkSDKCustomComponent inflates its layout (looked up as a layout) and takes icon, button and text. */
	@Test
	public void customComponentShowsIconButtonAndText() {
		LkSDKCustomComponent item = new LkSDKCustomComponent(activity, Robolectric.buildAttributeSet().build());
		item.setTextViewText("Boutique");
		item.setImageviewResource(R.drawable.lk_sdk_google_button);
		item.setImageResource(R.drawable.lk_sdk_facebook_button);

		assertEquals(3, item.getChildCount());
		assertEquals("Boutique", ((TextView) item.findViewWithTag("lk_sdk_custom_textview")).getText().toString());
		ImageView icon = item.findViewWithTag("lk_sdk_icon_little_logo");
		ImageButton button = item.findViewWithTag("lk_sdk_custom_imagebutton");
		assertEquals(R.drawable.lk_sdk_google_button, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.lk_sdk_facebook_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/** WindowAnimation: half a second with a bounce, reporting each step with the start value. */
	@Test
	public void windowAnimationReportsItsSteps() {
		final List<Float> steps = new ArrayList<Float>();
		WindowAnimation slide = new WindowAnimation(new WindowAnimation.AnimationCallback() {
			public void callback(float interpolatedTime, int start) {
				// The start value given to the constructor comes back unchanged on every step.
				assertEquals(-120, start);
				steps.add(interpolatedTime);
			}
		}, -120);
		slide.initialize(300, 200, 600, 400);
		assertEquals(500, slide.getDuration());
		assertTrue(slide.getInterpolator() instanceof BounceInterpolator);

		// Start 1000 ms, duration 500 ms: at 1250 the normalized time is 0.5, at 1500 it is 1.0.
		// The callback gets those values after the bounce.
		slide.setStartTime(1000);
		slide.getTransformation(1250, new Transformation());
		slide.getTransformation(1500, new Transformation());
		BounceInterpolator bounce = new BounceInterpolator();
		assertEquals(Arrays.asList(bounce.getInterpolation(0.5f), bounce.getInterpolation(1f)), steps);
	}

	/** PayView loads the charging page in the activity; the page's Unity.call("exit") closes it. */
	@Test
	public void payViewLoadsThePageAndExits() {
		PayView pay = new PayView(activity);
		activity.setContentView(pay);
		// Only the prefix is fixed; the query string is not checked.
		assertTrue(shadowOf(pay).getLastLoadedUrl().startsWith("http://mpay.example/charging.do?"));
		assertTrue(pay.getSettings().getJavaScriptEnabled());

		PayView.MyExitInterface unity = (PayView.MyExitInterface) shadowOf(pay).getJavascriptInterface("Unity");
		unity.call("back");
		assertFalse(activity.isFinishing());
		// "back" leaves the activity alone and "EXIT" finishes it, so the command match ignores
		// case.
		unity.call("EXIT");
		assertTrue(activity.isFinishing());

		// A non-activity context is refused with IllegalArgumentException.
		try {
			new PayView(activity.getApplicationContext());
			throw new AssertionError("PayView took a non-activity context");
		} catch (IllegalArgumentException expected) {
			// only an activity can host it
		}
	}

	/**
	 * The footer is only reached through an adapter. With two items it sits at position 2,
	 * items.size(), of the list's wrapped adapter. Exactly one footer, the widget's own, must
	 * exist.
	 */
	private static View footer(ListView list) {
		List<String> items = Arrays.asList("Game A", "Game B");
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, items));
		assertEquals(1, list.getFooterViewsCount());
		return list.getAdapter().getView(items.size(), null, list);
	}

	private static void tap(View footer) {
		// Taps the load-more button inside the footer, not the footer view itself.
		footer.findViewWithTag("lk_sdk_custom_listview_buttom_loadmore").performClick();
	}

	/** Loading row shown and text hidden, or the text shown with the given words. */
	private static void assertFooter(View footer, boolean loading, String text) {
		TextView words = footer.findViewWithTag("lk_sdk_custom_listview_textview");
		View row = footer.findViewWithTag("lk_sdk_custom_listview_loading");
		// The loading row and the text are exclusive: one VISIBLE, the other GONE.
		assertEquals(loading ? View.VISIBLE : View.GONE, row.getVisibility());
		assertEquals(loading ? View.GONE : View.VISIBLE, words.getVisibility());
		if (text != null) {
			assertEquals(text, words.getText().toString());
		}
	}

	/**
	 * Depth-first, with a parent's text before its children's.
	 */
	private static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private static void idle() {
		// Runs everything queued on the paused main looper now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
