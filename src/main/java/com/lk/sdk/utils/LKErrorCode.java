/*
 * Integer result codes compared against the server's JSON "result" field; SUCCESS and RELASUCCESS
 * share the value 1.
 */
package com.lk.sdk.utils;

public class LKErrorCode {
	public final static int FAILED      = 2;
	public final static int SUCCESS     = 1;
	public final static int RELASUCCESS = 1;
	
	/**
	 *
	 *  这组错误码是有关关联账号时的错误信息。
	 *
	 */
	
	// 账号已经关联过三方账号，请先切换账号
	public final static int ACCOUNTRELA = -1406;
	// 该三方帐号已和其他游戏账号关联，不能重复关联。
	public final static int THIRDDUPRELA= -1407;
	// 该帐号已有三方帐号。 请先切换账号后在关联
	public final static int TRIALDUPRELA = -1408;
	// 需要通过第三方来关联游戏账号的情形。 切换账号的时候
	public final static int NEEDRELA = -1201;
	
}
