/*
 * Stand-in for the Facebook Android SDK 4.x's AccessTokenTracker: while tracking (from construction
 * until stopTracking), onCurrentAccessTokenChanged runs on the main looper whenever the current
 * AccessToken changes.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> sTracking = new CopyOnWriteArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public boolean isTracking() {
		return sTracking.contains(this);
	}

	public void startTracking() {
		if (!sTracking.contains(this)) {
			sTracking.add(this);
		}
	}

	public void stopTracking() {
		sTracking.remove(this);
	}

	static void currentAccessTokenChanged(final AccessToken oldToken, final AccessToken newToken) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final AccessTokenTracker tracker : sTracking) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (tracker.isTracking()) {
						tracker.onCurrentAccessTokenChanged(oldToken, newToken);
					}
				}
			});
		}
	}
}
