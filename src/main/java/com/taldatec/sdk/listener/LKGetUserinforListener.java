package com.taldatec.sdk.listener;

/**
 * 获取用户信息的监听器
 *
 */
public interface LKGetUserinforListener extends LKBaseListener{
	
	
}
