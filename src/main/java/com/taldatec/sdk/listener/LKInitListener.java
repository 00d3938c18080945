package com.taldatec.sdk.listener;

/**
 * 初始化的监听器
 *
 */
public interface LKInitListener extends LKBaseListener{
	
	
}
