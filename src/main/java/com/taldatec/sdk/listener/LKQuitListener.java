package com.taldatec.sdk.listener;

/**
 * 退出的监听器
 *
 */
public interface LKQuitListener extends LKBaseListener{
	
	
}
