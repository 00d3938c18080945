/*
 * Shared keys and codes for requesting SDK features. The string keys name the function code, URL
 * and listener entries, the integer codes pick the feature, and the PAY_ keys name the payment
 * parameters. The codes are hexadecimal, so FUNCTION_CODE_ZHDX_PAY is 0x10010 = 65552, which
 * follows 0x10009 = 65545 with a gap of seven, not one.
 */
package com.taldatec.sdk.util;

/**
 * SDK功能配置
 */
public class FunctionConfig {
	/**
	 * 功能的方法
	 */
	public final static String FUNCTION_CODE = "function_code";
	/**
	 * 功能鏈接
	 */
	public final static String FUNCTION_URL = "function_URL";
	/**
	 * 監聽
	 */
	public final static String FUNCTION_CODE_LISTENER = "listener";
	/**
	 * 帳號登陸
	 */
	public final static int FUNCTION_CODE_LOGIN = 0x10001;
	/**
	 * 自動登陸
	 */
	public final static int FUNCTION_CODE_AUTO_LOGIN = 0x10006;
	/**
	 * 支付
	 */
	public final static int FUNCTION_CODE_PAY = 0x10004;
	/**
	 * 顯示鏈接
	 */
	public final static int FUNCTION_CODE_URL = 0x10005;
	/**
	 * 客服中心
	 */
	public final static int FUNCTION_CODE_SERVICE = 0x10007;
	/**
	 * 退出遊戲
	 */
	public final static int FUNCTION_CODE_QUIT = 0x10008;
	/**
	 * 綁定賬號
	 */
	public final static int FUNCTION_CODE_BIND_ACCOUNT = 0x10009;
//	智恒大信
	public final static int FUNCTION_CODE_ZHDX_PAY = 0x10010;
	//	台湾电信
	public final static int FUNCTION_CODE_TWDGD_PAY= 0x10011;
	//mycard
	public final static int FUNCTION_CODE_MYCARD_PAY = 0x10012;
	//mycard
	public final static int FUNCTION_CODE_PAY_MYCARD = 0x10013;
	/**
	 * 支付參數
	 */
	public final static String PAY_AMOUNT = "mount";
	/**
	 * PAY_AMOUNT above uses the key "mount", so always read the keys through these constants
	 * rather than from their names.
	 */
	public final static String PAY_PRODUCT = "product";
	public final static String PAY_PRODUCT_DESC = "productdesc";
	public final static String PAY_ACCOUNT = "account";
	public final static String PAY_RATE = "rate";
}
