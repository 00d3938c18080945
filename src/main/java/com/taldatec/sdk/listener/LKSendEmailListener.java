package com.taldatec.sdk.listener;

/**
 * 发送邮件监听器
 *
 */
public interface LKSendEmailListener extends LKBaseListener{
	
	
}
