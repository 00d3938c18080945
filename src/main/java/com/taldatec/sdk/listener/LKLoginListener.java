package com.taldatec.sdk.listener;

/**
 * 登陆的监听器
 *
 */
public interface LKLoginListener  extends LKBaseListener{
}
