package com.taldatec.sdk.listener;

/**
 * 手机注册获取验证码的监听器
 *
 */
public interface LKSendRegisterListener extends LKBaseListener{
	
	
}
