/*
 * Server base addresses; ConnectThread appends the XML-RPC servlet path to the test or official
 * one.
 */
package com.taldatec.sdk.util;

public class ConstantStatement
{
	public static final String HOST_URL_TEST = "http://203.0.113.10:8080/overseamid";
	public static final String HOST_URL_OFFICIAL = "http://sdkapi.example:8080/overseamid";
	public static final String FIND_PASSWORD_WEBVIEW_URL = "http://passport.example/turnModifyPage.do?method=modifyMain1";
}
