/* Stand-in for the Facebook Android SDK 4.x's LoginBehavior: how the login screen is chosen (Facebook app, else web). */
package com.facebook.login;

public enum LoginBehavior {
	SSO_WITH_FALLBACK
}
