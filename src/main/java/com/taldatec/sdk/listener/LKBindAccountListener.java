package com.taldatec.sdk.listener;

/**
 * 绑定账号通知类
 *
 */
public interface LKBindAccountListener extends LKBaseListener{

}
