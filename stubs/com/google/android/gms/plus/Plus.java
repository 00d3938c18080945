/*
 * Stand-in for Google Play services' Plus: the Plus API, its sign-in scope and the account API.
 * A run or a test chooses the Google account on the device with setStandInAccount (unset = the user
 * cancels the account picker).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.StandInSignIn;

public final class Plus {

	public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

	public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);

	public static final Account AccountApi = new Account() {
		@Override
		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			checkConnected(googleApiClient);
			StandInSignIn.clearDefaultAccount();
		}

		@Override
		public String getAccountName(GoogleApiClient googleApiClient) {
			checkConnected(googleApiClient);
			return StandInSignIn.defaultAccount();
		}
	};

	private Plus() {
	}

	/**
	 * Chooses the Google account the account picker offers and its token (GoogleAuthUtil.getToken):
	 * accountName null = no account, the user cancels. A null token is made from the account name.
	 */
	public static void setStandInAccount(String accountName, String token) {
		StandInSignIn.setAccount(accountName, token);
	}

	private static void checkConnected(GoogleApiClient googleApiClient) {
		if (googleApiClient == null || !googleApiClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static final class PlusOptions implements Api.ApiOptions {

		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
