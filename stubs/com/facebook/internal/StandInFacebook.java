/*
 * Stand-in plumbing for the Facebook Android SDK 4.x stand-ins (com.facebook.*): there is no Facebook
 * app and no network here. It holds the stand-in user that a run or a test chooses
 * (LoginManager.setStandInUser), the share outcome (ShareDialog.setStandInOutcome), the tokens that
 * were handed out; standin.ActivityResults delivers the activity results.
 */
package com.facebook.internal;

import java.util.HashMap;
import java.util.Map;

public final class StandInFacebook {

	public static final String TAG = "StandIn.Facebook";

	/** Request code of the login activity result (the SDK's default offset 0xface, login slot). */
	public static final int LOGIN_REQUEST_CODE = 0xface;
	/** Request code of the share dialog activity result (the login code + 1). */
	public static final int SHARE_REQUEST_CODE = 0xface + 1;

	public static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";
	public static final String EXTRA_TOKEN = "com.facebook.standin.TOKEN";
	public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
	public static final String EXTRA_POST_ID = "com.facebook.standin.POST_ID";
	public static final String EXTRA_ERROR = "com.facebook.standin.ERROR";

	/** {id, name, token} of the user who signs in next; null = the user cancels. */
	private static String[] sUser;
	/** TRUE = shared, FALSE = share failed, null = the user cancels. */
	private static Boolean sShareOutcome;
	/** Tokens handed out by a login: token -> {id, name}. Graph requests answer for these. */
	private static final Map<String, String[]> sIssued = new HashMap<String, String[]>();
	private static int sPostCount;

	private StandInFacebook() {
	}

	public static synchronized void setUser(String userId, String name, String token) {
		if (userId == null) {
			sUser = null;
		} else {
			sUser = new String[] { userId, name == null ? "" : name,
					token == null ? "standin-fb-token-" + userId : token };
		}
	}

	/** The stand-in user {id, name, token}, or null when none is set. */
	public static synchronized String[] user() {
		return sUser == null ? null : sUser.clone();
	}

	/** Remembers a token handed out by a login so that Graph requests answer for it. */
	public static synchronized void issue(String token, String userId, String name) {
		sIssued.put(token, new String[] { userId, name });
	}

	/** {id, name} of the user a token was handed out to, or null for an unknown token. */
	public static synchronized String[] userForToken(String token) {
		String[] u = sIssued.get(token);
		return u == null ? null : u.clone();
	}

	public static synchronized void setShareOutcome(Boolean outcome) {
		sShareOutcome = outcome;
	}

	public static synchronized Boolean shareOutcome() {
		return sShareOutcome;
	}

	public static synchronized String nextPostId(String userId) {
		sPostCount++;
		return (userId == null ? "0" : userId) + "_" + sPostCount;
	}

}
