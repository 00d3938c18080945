/*
 * A thin facade that forwards sign-in lifecycle calls to the GPSignIn singleton. init must come
 * before signInGP, because signIn uses the activity and client that init sets up.
 * onClearDefaultAccount only sets a flag, and GPSignIn acts on it at its next connection.
 */
package com.lk.sdk.gp;

import android.app.Activity;
import android.content.Intent;

import com.lk.sdk.gp.listener.GPSignListener;
import com.lk.sdk.gp.utils.GPSignIn;

public class GPClient {
	
	/**
	 * The instance is created eagerly, so the null check in getInstance matters only if this field
	 * is reset.
	 */
	private static GPClient _instance = new GPClient();

	private GPClient() {
	}

	public static GPClient getInstance() {
		if (null == _instance) {
			_instance = new GPClient();
		}
		return _instance;
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public void init(Activity activity) {
		
		//初始化登入
		GPSignIn.getInstance().init(activity);
		
	}

	/**
	 * GooglePlus 登入
	 * 
	 * @param listener
	 */
	public void signInGP(GPSignListener listener) {
		
		GPSignIn.getInstance().signIn(listener);
		
	}

	/**
	 * GooglePlus 退出
	 */
	public void onStop() {
		GPSignIn.getInstance().onStop();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The host activity must forward its results here, so that a resolution started by
		// GPSignIn can reconnect or report failure.
		GPSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
		
	}

	public void release() {
		
	}

	/**
	 * 清除登入GooglePlus的账号
	 */
	public void onClearDefaultAccount() {
		GPSignIn.isClearGoogleAccount = true; 
	}

}
