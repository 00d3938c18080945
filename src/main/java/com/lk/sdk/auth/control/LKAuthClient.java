/*
 * Acts as the host app's single entry point for sign-in, FBClient and GPClient linking, sharing
 * and GPPay payment. init must run first. It keeps the Activity in a static field, loads the
 * server address and app id into AccountManager, and starts the FBClient, GPClient and GPPay
 * singletons. Sign-in and linking open progress dialogs on the UI thread, and the listeners they
 * report to are kept in public static fields. The host Activity must forward its result and
 * lifecycle callbacks to the matching methods here.
 */
package com.lk.sdk.auth.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.lk.sdk.auth.listener.LKAuthListener;
import com.lk.sdk.auth.listener.LKAuthStateListener;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.listener.FBFriendListener;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.lk.sdk.facebook.listener.FBSignListener;
import com.lk.sdk.gp.GPClient;
import com.lk.sdk.gp.listener.GPPayListener;
import com.lk.sdk.gp.listener.GPSignListener;
import com.lk.sdk.gp.utils.GPPay;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.lk.sdk.widget.LKDialogABFProgress;
import com.lk.sdk.widget.LKDialogABGProgress;
import com.lk.sdk.widget.LKDialogRFProgress;
import com.lk.sdk.widget.LKDialogRGProgress;
import com.lk.sdk.widget.LKDialogSignProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LKAuthClient {
	public static final String GP = "10";
	public static final String FB = "11";
	private static Activity context;
	public static LKAuthListener listener;
	public static LKAuthStateListener sListener;
	/**
	 * Created eagerly when the class loads, so getInstance hands back this same object.
	 */
	private static LKAuthClient client = new LKAuthClient();

	private LKAuthClient() {
	}

	public static synchronized LKAuthClient getInstance() {
		if (client == null) {
			client = new LKAuthClient();
		}
		return client;
	}

	/**
	 * Reads HOST_URL from the lk_config.cfg asset. If the asset is missing or unreadable, the
	 * error is only printed and AccountManager.url keeps its previous value. The app id and the
	 * three clients are still set up.
	 */
	public void init(Activity context) {
		this.context = context;
		AssetManager am = context.getAssets();
		Properties prop = new Properties();
		try {
			InputStream is = am.open("lk_config.cfg");
			try {
				prop.load(is);
			} finally {
				is.close();
			}
			AccountManager.url = prop.getProperty("HOST_URL");
		} catch (IOException e) {
			e.printStackTrace();
		}
		AccountManager.appid = CommonUtils.getMeteDataByKey(context,
				"LK_AppID");
		FBClient.getInstance().init(context);
		GPClient.getInstance().init(context);
		GPPay.getInstance().init(context);
	}

	/**
	 * 内部登陆请求
	 * 
	 * @param lis
	 */
	public void signInLK(LKAuthListener lis) {
		if (context == null) {
			throw new RuntimeException("init method must be called");
		}
		if (lis == null) {
			throw new IllegalArgumentException(
					"LKAuthListener cannot be null");
		}
		// When offline, an error dialog with a no-op button is shown and the listener gets
		// "network error" at once. The listener is not stored in that case.
		if (!CommonUtils.isNetAvail(context)) {
			CommonUtils.showMessage(context, "Error",
					"Network is unavailable", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			lis.onAuthFailed("network error");
			return;
		}
		// Stored statically before the dialog opens. This method returns without any sign-in
		// result.
		listener = lis;
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LKDialogSignProgress signProgress = new LKDialogSignProgress(
						context);
				signProgress.setOwnerActivity(context);
				signProgress.show();
			}
		});
	}

	/**
	 * The listener goes straight to GPPay. It is not stored in the static listener field, which
	 * this parameter shadows.
	 */
	public void pay(String productID,String productName, String orderID, String customInfo, String amount, String extInfo, GPPayListener listener) {
		GPPay.getInstance().pay(productID,productName,orderID, customInfo, amount, extInfo, listener);
	}

	/**
	 * 平台关联请求 - FB
	 * 
	 * @param passportName
	 * @param listener
	 */
	public void invokeFBWithMe(final String passportName,
			final LKAuthStateListener listener) {
		// The failure callbacks below read this shared field, so they report to whichever listener
		// the latest invoke call stored.
		sListener = listener;
		final FBClient instance = FBClient.getInstance();
		// Runs two steps: sign-in with profile info, then a friend lookup. Only after both succeed
		// are uid, name and friends saved in the LKAuthInfo singleton and LKDialogABFProgress
		// opened with passportName, uid and token. A failure at either step calls onRelaFailed.
		// The two-argument onSignSuccess does nothing.
		instance.signInWithMeInfo(new FBSignListener() {

			@Override
			public void onSignSuccess(final String uid, final String token,
					final String fname) {
				instance.findFriends(new FBFriendListener() {

					@Override
					public void onFindFriends(String[] friends) {
						System.out.println(fname);
						LKAuthInfo lk = LKAuthInfo.getInstance();
						lk.setFid(uid);
						lk.setFname(fname);
						lk.setFriends(friends);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LKDialogABFProgress abfProgress = new LKDialogABFProgress(
										context, passportName, uid, token);
								abfProgress.setOwnerActivity(context);
								abfProgress.show();
							}
						});
					}

					@Override
					public void onFindFailed() {
						sListener.onRelaFailed();
					}
				});
			}

			@Override
			public void onSignFailed() {
				sListener.onRelaFailed();
			}

			@Override
			public void onSignSuccess(String uid, String token) {
			}
		});
	}

	/**
	 * 平台关联请求 - GP
	 * 
	 * @param passportName
	 * @param listener
	 */
	public void invokeGP(final String passportName,
			final LKAuthStateListener listener) {
		sListener = listener;
		// Same flow as invokeFBWithMe without the friend lookup: a successful GPClient sign-in
		// opens LKDialogABGProgress with passportName, uid and token.
		GPClient.getInstance().signInGP(new GPSignListener() {

			@Override
			public void onSignSuccess(final String uid, final String token) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LKDialogABGProgress abgProgress = new LKDialogABGProgress(
								context, passportName, uid, token);
						abgProgress.setOwnerActivity(context);
						abgProgress.show();
					}
				});
			}

			@Override
			public void onSignFailed() {
				sListener.onRelaFailed();
			}
		});
	}

	public void fbShareImg(Activity activity, Bitmap bitmap,
			FBShareListener listener) {
		FBClient.getInstance().share(activity, bitmap, listener);
	}

	public void fbShare(Activity activity, String ShareUrl, String imgUrl,
			String title, String description, FBShareListener listener) {
		FBClient.getInstance().share(activity, ShareUrl, imgUrl, title,
				description, listener);
	}

	/**
	 * Every result is passed to FBClient, GPClient and GPPay, in that order.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
		GPClient.getInstance().onActivityResult(requestCode, resultCode, data);
		GPPay.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only FBClient receives resume and pause; onStop goes only to GPClient.
	 */
	public void onResume(Activity activity) {
		FBClient.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		FBClient.getInstance().onPause(activity);
	}

	public void onStop() {
		GPClient.getInstance().onStop();
	}

	public void destroy() {
		FBClient.getInstance().release();
		GPClient.getInstance().release();
	}

	/**
	 * Like relaFB, this opens its dialog on the UI thread using the Activity stored by init, so
	 * init must have run first.
	 */
	public void relaGP(final String passportName, final String uid,
			final String token) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LKDialogRGProgress rGProgress = new LKDialogRGProgress(context,
						passportName, uid, token);
				rGProgress.setOwnerActivity(context);
				rGProgress.show();
			}
		});
	}

	public void relaFB(final String passportName, final String uid,
			final String token) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LKDialogRFProgress rfProgress = new LKDialogRFProgress(context,
						passportName, uid, token);
				rfProgress.setOwnerActivity(context);
				rfProgress.show();
			}
		});
	}
}
