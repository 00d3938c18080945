package com.taldatec.sdk.listener;

/**
 * 游客注册的监听器
 *
 */
public interface LKVisitorRegisterListener extends LKBaseListener{
	
	
}
