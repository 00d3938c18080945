package com.taldatec.sdk.listener;

/**
 * 登出的监听器
 *
 */
public interface LkLogoutListener extends LKBaseListener{
	
	
}
