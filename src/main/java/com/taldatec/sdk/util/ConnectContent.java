/*
 * Request tags that pick which server call ConnectThread makes; a thread's tag is matched against
 * these values with equals, so each must stay distinct.
 */
package com.taldatec.sdk.util;

public class ConnectContent {
	public static String TAG = "lingkong";
	/**
	 * 登陸
	 */
	public static String ACTION_LOGIN ="login";
	public static String ACTION_MOBILE_REGISTER ="mobileregister";
	public static String ACTION_RANDOM_REGISTER ="randomregister";
	/**
	 * 綁定賬號
	 */
	public static String ACTION_BIND_ACCOUNT ="bindaccount";
	
	
	public static String ACTION_VISITOR_LOGIN ="visitorlogin";
	public static String ACTION_GET_ACCOUNT ="getaccount";
	public static String ACTION_SEND_EMAIL ="sendemail";
	/**
	 * 获取操作的账号
	 */
	public static String FIND_BIND_ACCOUNT ="findbindaccount";

	/**
	 * The value is "thirdlogin", yet ConnectThread sends this tag to the registerUser call.
	 */
	public static String ACTION_THIRD_REGISTER ="thirdlogin";
	/**
	 * 修改账号密码
	 */
	public static String ACTION_MODIFY_PASSWORD ="modifypassword";
	/**
	 * 通过账号查询账号信息
	 */
	public static String ACTION_FIND_ACCOUNT ="searchaccount";
}
