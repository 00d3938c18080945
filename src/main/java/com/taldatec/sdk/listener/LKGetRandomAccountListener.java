package com.taldatec.sdk.listener;

/**
 * 获取随机用户名list的监听器
 *
 */
public interface LKGetRandomAccountListener extends LKBaseListener{
	
	
}
