/*
 * Stand-in for the Facebook Android SDK 4.x's AccessToken: the token of a login (user id, token,
 * granted permissions). The current token is the one of the last successful login, null after
 * LoginManager.logOut(); AccessTokenTrackers hear of every change.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken sCurrent;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	/**
	 * There is no application id or expiry date, unlike the SDK's AccessToken, so a token here
	 * never expires.
	 */
	public AccessToken(String token, String userId, Collection<String> permissions) {
		if (token == null || token.length() == 0) {
			throw new IllegalArgumentException("token must not be empty");
		}
		if (userId == null || userId.length() == 0) {
			throw new IllegalArgumentException("userId must not be empty");
		}
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(permissions == null ? new LinkedHashSet<String>()
				: new LinkedHashSet<String>(permissions));
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	/** Sets the current token; the trackers hear of it when it changes. */
	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old;
		synchronized (AccessToken.class) {
			old = sCurrent;
			sCurrent = token;
		}
		if (old != token) {
			AccessTokenTracker.currentAccessTokenChanged(old, token);
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	/** Like the SDK, leaves the token itself out of logs. */
	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + " token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
	}
}
