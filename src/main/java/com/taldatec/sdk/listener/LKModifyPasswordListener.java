package com.taldatec.sdk.listener;

/**
 * 修改密码的监听器
 *
 */
public interface LKModifyPasswordListener extends LKBaseListener{
	
	
}
