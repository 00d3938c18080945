package com.taldatec.sdk.listener;

/**
 * 随机用户注册的监听器
 *
 */
public interface LKRandomRegisterListener extends LKBaseListener{
	
	
}
