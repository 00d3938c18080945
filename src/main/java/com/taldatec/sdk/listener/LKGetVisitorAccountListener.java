package com.taldatec.sdk.listener;

/**
 * 获取游客账号的监听器
 *
 */
public interface LKGetVisitorAccountListener extends LKBaseListener{
	
	
}
