/*
 * Stand-in for Google Play services' GoogleAuthUtil: getToken answers the stand-in account's token
 * (Plus.setStandInAccount); another account name fails with GoogleAuthException("BadUsername").
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.StandInSignIn;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	/**
	 * Runs on any thread, unlike Play services, which throws IllegalStateException when called on
	 * the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0) {
			throw new IllegalArgumentException("Account name cannot be empty");
		}
		if (scope == null || scope.length() == 0) {
			throw new IllegalArgumentException("Scope cannot be empty");
		}
		String token;
		synchronized (StandInSignIn.class) {
			token = accountName.equals(StandInSignIn.accountName()) ? StandInSignIn.token() : null;
		}
		Log.i(StandInSignIn.TAG, "getToken " + accountName + " " + scope + (token == null ? ": unknown account" : ""));
		if (token == null) {
			throw new GoogleAuthException("BadUsername");
		}
		return token;
	}
}
