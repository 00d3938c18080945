/*
 * Stand-in for Google Play services' GoogleApiClient: connect() answers on the main looper. With a
 * default account chosen (a sign-in resolution picked the stand-in account) the client connects and
 * onConnected runs; without one onConnectionFailed runs with SIGN_IN_REQUIRED, whose resolution is
 * the stand-in account picker (see ConnectionResult).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.internal.StandInSignIn;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<String> apis;
	private final List<Scope> scopes;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int state = DISCONNECTED;
	/** Counts connection attempts; an answer for an older attempt (before a disconnect) is dropped. */
	private int attempt;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
		apis = new ArrayList<String>(builder.apis);
		scopes = new ArrayList<Scope>(builder.scopes);
	}

	public void connect() {
		final int thisAttempt;
		synchronized (this) {
			if (state != DISCONNECTED) {
				return;
			}
			state = CONNECTING;
			thisAttempt = ++attempt;
		}
		Log.i(StandInSignIn.TAG, "connect " + apis + " " + scopes);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finishConnect(thisAttempt);
			}
		});
	}

	private void finishConnect(int thisAttempt) {
		ConnectionResult failure = null;
		synchronized (this) {
			if (thisAttempt != attempt || state != CONNECTING) {
				return;
			}
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (available != ConnectionResult.SUCCESS) {
				failure = new ConnectionResult(available);
			} else if (StandInSignIn.defaultAccount() == null) {
				failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
			}
			state = failure == null ? CONNECTED : DISCONNECTED;
		}
		if (failure == null) {
			Log.i(StandInSignIn.TAG, "connected as " + StandInSignIn.defaultAccount());
			for (ConnectionCallbacks callback : connectionCallbacks) {
				callback.onConnected(null);
			}
		} else {
			Log.i(StandInSignIn.TAG, "connection failed " + failure);
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(failure);
			}
		}
	}

	public synchronized boolean isConnected() {
		return state == CONNECTED;
	}

	public synchronized void disconnect() {
		state = DISCONNECTED;
		attempt++;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<String> apis = new ArrayList<String>();
		private final List<Scope> scopes = new ArrayList<Scope>();

		public Builder(Context context) {
			if (context == null) {
				throw new NullPointerException("context must not be null");
			}
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The options are ignored here, unlike Play services, which refuses null options for an
		 * API that takes them.
		 */
		public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
			apis.add(String.valueOf(api));
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalStateException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(this);
		}
	}
}
