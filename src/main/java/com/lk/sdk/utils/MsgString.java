/*
 * User-facing dialog titles and messages for the account dialogs. The ones containing %s are
 * templates for String.format with a single name argument, as in String.format(RELAMSG, name).
 */
package com.lk.sdk.utils;

public class MsgString {
	public final static String ERRORTITLE = "錯誤";
	public final static String RELATITLE = "關聯賬號";
	public final static String RELATERROR = "遊戲賬號已關聯過其它三方賬號，不能重複關聯";
	public final static String SWITCHTITLE = "切換賬號";
	public final static String SWITCHMSG = "是否確定切換為  %s 關聯賬號下的遊戲角色?";
	public final static String SWITCHDUP = "%s 關聯的遊戲賬號即當前賬號， 是否確定切換?";
	public final static String LOGINFAILED = "登錄失敗 , 錯誤碼";
	public final static String ABFB = "通過 %s 查找關聯的遊戲賬號失敗";
	public final static String ABGF = "通過 %s 查找關聯的遊戲賬號失敗";
	public final static String RELASUCCESS = "賬號 %s 與當前遊戲賬號關聯成功";
	public final static String RELAFAILED = "關聯失敗";
	public final static String RELAERROR = "%s 已關聯過其它遊戲賬號";
	public final static String RELAMSG = "確定將 %s 與當前遊戲賬號關聯？";
}
