/*
 * Stand-in helper (no outside library): hands a stand-in SDK's activity result (sign-in, share,
 * billing) to the activity that asked for it, the way the system would. It posts to the main looper
 * and invokes android.app.Activity#onActivityResult, so the activity's own forwarding runs.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityResults {

	private static final String TAG = "StandIn";

	private ActivityResults() {
	}

	/** Delivers (requestCode, resultCode, data) to the activity's onActivityResult on the main thread. */
	public static void post(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (activity == null || activity.isFinishing()) {
					Log.w(TAG, "no activity for the result of request " + requestCode);
					return;
				}
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					// The activity's own onActivityResult threw: let it surface as it would.
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new IllegalStateException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot deliver the result of request " + requestCode, e);
				}
			}
		});
	}
}
