/*
 * Stand-in plumbing for the Google Play services stand-ins (sign-in): there is no Play services app
 * and no Google account here. It holds the stand-in account that a run or a test chooses
 * (Plus.setStandInAccount), the app's default account (chosen when the sign-in resolution succeeds,
 * cleared by Plus.AccountApi.clearDefaultAccount); standin.ActivityResults delivers the activity
 * results.
 */
package com.google.android.gms.common.internal;



public final class StandInSignIn {

	public static final String TAG = "StandIn.GoogleSignIn";

	private static String sAccountName;
	private static String sToken;
	private static String sDefaultAccount;

	private StandInSignIn() {
	}

	/**
	 * Sets the account on the device: accountName null = no account (the user cancels the account
	 * picker). A null token is made from the account name. A default account that is no longer the
	 * stand-in account is dropped.
	 */
	public static synchronized void setAccount(String accountName, String token) {
		sAccountName = accountName;
		sToken = accountName == null ? null : (token == null ? "standin-google-token-" + accountName : token);
		if (sDefaultAccount != null && !sDefaultAccount.equals(accountName)) {
			sDefaultAccount = null;
		}
	}

	public static synchronized String accountName() {
		return sAccountName;
	}

	public static synchronized String token() {
		return sToken;
	}

	/** The account the app signed in with, or null when none is chosen yet. */
	public static synchronized String defaultAccount() {
		return sDefaultAccount;
	}

	/** The account picker: picks the stand-in account as default and returns it; null = cancelled. */
	public static synchronized String pickAccount() {
		sDefaultAccount = sAccountName;
		return sDefaultAccount;
	}

	public static synchronized void clearDefaultAccount() {
		sDefaultAccount = null;
	}

}
