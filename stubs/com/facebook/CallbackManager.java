/*
 * Stand-in for the Facebook Android SDK 4.x's CallbackManager: the activity forwards its results
 * here, and each result goes to the handler registered for its request code (login: LoginManager,
 * share: ShareDialog). Results for other request codes are ignored.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** Handles the activity result of one request code. */
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	private CallbackManager() {
	}

	/** A later registration for the same request code replaces the earlier one. */
	public synchronized void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	/** Returns true when a handler took the result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback;
		synchronized (this) {
			callback = callbacks.get(requestCode);
		}
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
