package com.taldatec.sdk.listener;

/**
 * 获取支付记录的监听器
 *
 */
public interface LKGetPayRecordListener extends LKBaseListener{
	
	
}
