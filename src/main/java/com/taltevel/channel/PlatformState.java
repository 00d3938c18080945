/*
 * Connects the game's listener interfaces to the LKSdkPlatform account and payment SDK, and to the
 * Facebook, ad and analytics libraries. One shared instance keeps the activity and init listener
 * given to init. pay, invokeGCM, onOpenWebView, the AppsFlyer tracking helpers and some lifecycle
 * hooks reuse them later, so init has to run first. Most SDK calls are posted to the UI thread.
 * Their callbacks turn SDK results into the game's listener calls, often with a fixed code of -1,
 * and a successful login, registration or payment also records an AppsFlyer event. The host
 * activity forwards its start, stop, resume, pause, result and destroy events to the matching
 * methods.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adbert.AdbertTrace;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.util.ResourceManager;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.lk.sdk.gcm.TWGcmManager;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same stored activity and listeners.
	 */
	private static final PlatformState _instance = new PlatformState();
	private String TAG="LK_Platform";
	/**
	 * Holds the ADID metadata value once initAd has run; it is only logged here.
	 */
	private String adid;
	
	/**
	 * Set by init and used later as the context for pay, invokeGCM, onOpenWebView and the
	 * AppsFlyer events, so those calls depend on init having run.
	 */
	private Activity  mActivity;
	/**
	 * Kept after init so that logout can report onLogoutSuccess through the same listener the game
	 * passed to init.
	 */
	private Listener.InitListener mInitListener;
	/**
	 * Read by the registration callback; when it is null, a registration success is still tracked
	 * in AppsFlyer but nobody else is told.
	 */
	private RegisterListener mRegisterListener;
	/**
	 * Read by the bind-account callback; when it is null, bind results go no further than the log.
	 */
	private BindAccountListener mBindAccountListener;
	
	public static PlatformState getInstance(){
		return _instance;
	}	
	
	/**
	 * Stores the activity and listener before posting work to the UI thread, so they are set even
	 * if the posted Runnable has not run yet. The game listener is told init succeeded right after
	 * the platform init call is made, without waiting for LKInitListener; a platform init failure
	 * is reported to it through onInitFailed.
	 */
	public void init(final Activity activity,final Listener.InitListener listener){
		Log.i(TAG, "lk_sdk_init");
		mInitListener=listener;
		mActivity=activity;
		activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				ResourceManager.init(activity);
		        LKSdkPlatform.getInstance().init(activity,Helper.getMeteDataByKey(activity, "TALDATEC_APPID"),Helper.getMeteDataByKey(activity, "TALDATEC_APPKEY"), new LKInitListener(){
			        	
					@Override
					public void onSuccess(String message) {
						Logger.i("lk_sdk_init_finish");
						Log.i(TAG, "onSuccess"+message);
					}
					
					@Override
					public void onFailed(int code) {
						Log.i(TAG, "onFailed"+code);
						if(listener != null){
							listener.onInitFailed();
						}
					}
		        });
			
				// A metadata value of exactly "portrait" selects orientation 1; any other value
				// selects 0.
				if(Helper.getMeteDataByKey(activity, "LK_Orientation").equals("portrait")){
					LKSdkPlatform.getInstance().setScreenOrientation(1);
				}else{
					LKSdkPlatform.getInstance().setScreenOrientation(0);
				}
				LKSdkPlatform.getInstance().setBindAccount(new LKBindAccountListener() {
					
					@Override
					public void onSuccess(String json) {
						Log.i(TAG, "lk_sdk_register_finish:"+json);
						if(mBindAccountListener != null){
							mBindAccountListener.onSuccess(json);
						}
					}
					
					@Override
					public void onFailed(int code) {
						if(mBindAccountListener != null){
							mBindAccountListener.onFailed(-1);
						}
					}
				});	
				LKSdkPlatform.getInstance().setRegisterAccount(new LKSendRegisterListener() {
					
					@Override
					public void onSuccess(String message) {
						if(mRegisterListener != null){
							mRegisterListener.onSuccess("");
						}
						appflyerTrackEventRegister();
					}
					
					@Override
					public void onFailed(int code) {
						if(mRegisterListener != null){
							mRegisterListener.onFailed(-1);
						}
					}
				});	
				
				if(listener != null){

					// The user-center and logout-UI flags are both false, so the game does not
					// show those platform features; the result's string form is what onInitSuccess
					// receives.
					Result.Init result = new Result.Init(false,false);
					result.setHasUserCenter(false);
					result.setHasLogoutUI(false);	
					
					String initResult = result.toString();
					Logger.i("lk sdk init success:" + initResult);
					listener.onInitSuccess(initResult);		
				}
			}
		});
	}
	
	/**
	 * Sets up the Facebook client and sends one Adbert trace using the ADBERT_GameId and
	 * ADBERT_ApplyId metadata. The Facebook id is read only for the log.
	 */
	public void initAdForTaiwan(Activity activity){
		String facebook=Helper.getMeteDataByKey(activity,"com.facebook.sdk.ApplicationId");
		Logger.i("--------------facebookid:"+facebook);
		FBClient.getInstance().init(activity);
		
		String adbert_gameid=Helper.getMeteDataByKey(activity,"ADBERT_GameId");
		String adbert_applyid=Helper.getMeteDataByKey(activity,"ADBERT_ApplyId");
		AdbertTrace.send(activity,adbert_gameid,adbert_applyid);
	}
	
	public void initAd(Activity activity){
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key
		// reads as false. These three flags are only logged; InMobi and Chartboost below start
		// whatever their values.
		boolean appmaChannel = Boolean.parseBoolean(Helper.getMeteDataByKey(activity, "appma"));
		boolean inmobiChannel = Boolean.parseBoolean(Helper.getMeteDataByKey(activity, "inmobi"));
		boolean chartChannel = Boolean.parseBoolean(Helper.getMeteDataByKey(activity, "charsboost"));
		
		Log.d(TAG, "appmaChannel="+appmaChannel);
		Log.d(TAG, "inmobiChannel="+inmobiChannel);
		Log.d(TAG, "chartChannel="+chartChannel);
		
		adid=Helper.getMeteDataByKey(activity,"ADID");
		Logger.i("adid:"+adid);
		//初始化 InMobi
		{
			InMobi.initialize(activity, Helper.getMeteDataByKey(activity, "InMobi_Id"));
		}	
		
		// 初始化 chartboost
		{
			String appid=Helper.getMeteDataByKey(activity, "charsboost_appid");
			String appkey=Helper.getMeteDataByKey(activity, "charsboost_appkey");
			Logger.i(appid);
			
			// The Chartboost app id and key come from the "charsboost_appid" and
			// "charsboost_appkey" metadata, and logging is set to its most verbose level.
			Chartboost.startWithAppId(activity, 
					appid,
					appkey);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.onCreate(activity);
		}
		FBClient.getInstance().init(activity);
		
	}
	
	public void login(final Activity activity,final Listener.LoginListener listener){		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "bigin_login!");
				// The login listener is registered before LKSdkPlatform.login is called, so the
				// SDK has a callback ready when the login flow finishes.
				LKSdkPlatform.getInstance().setLoginListener(new LKLoginListener() {
					
					@Override
					public void onSuccess(String json) {
						Log.i(TAG, "lk_sdk_login_finish");
						String loginResult="";
						try {
							JSONObject result=new JSONObject(json);
							// optString turns a missing field into an empty string instead of
							// throwing, so a sparse response still builds a Login result.
							final String uid= result.optString("uid");
							final String userName = result.optString("userName");
							final String userType=result.optString("userType");
							final String token=result.optString("token");

							try{
								
								Result.ExtParam extInfo = new Result.ExtParam(userName,userType);
								Result.Login resultLogin=new Result.Login(uid,token,extInfo);
							
								loginResult=resultLogin.toString();
								// A Facebook login also hands the game the Facebook id (GalvitraFBLogin's "fbid").
								if(result.has("fbid")){
									loginResult=new JSONObject(loginResult).put("fbid", result.optString("fbid")).toString();
								}
								listener.onLoginSuccess(loginResult);
							}catch(Exception e){
								// If building the result fails, the game gets onloginFailed(-1),
								// but the AppsFlyer login event below is still sent. Only a parse
								// failure of the SDK JSON skips it.
								listener.onloginFailed(-1);
							}
							appflyerTrackEventLogin();
						} catch (Exception e) {
							listener.onloginFailed(-1);
							e.printStackTrace();			
						}
						
						
					}
					
					@Override
					public void onFailed(int code) {
						// Every SDK login failure code reaches the game as a cancel, not as a
						// failure.
						listener.onLoginCancel();
					}
				});
				LKSdkPlatform.getInstance().login(activity);
			}
		});
	}
	/**
	 * 分享链接
	 * @param activity
	 * @param shareInfo 分享信息 JSONObject { linkUrl, imageUrl, shareTitle, shareContent }
	 * @param listener
	 */
	public void fbShareLink(final Activity activity, final String shareInfo,final FBShareListener listener){
		Logger.i("fbShareLink shareInfo:" + shareInfo);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				// Empty shareInfo returns silently, and the listener is never called;
				// unparsable shareInfo is reported as a failed share.
				if(!TextUtils.isEmpty(shareInfo)){
					try {
						JSONObject jsonObj = new JSONObject(shareInfo);
						// Missing JSON fields reach the share call as empty strings, because
						// optString is used.
						FBClient.getInstance().share(activity,
								jsonObj.optString("linkUrl"),
								jsonObj.optString("imageUrl"),
								jsonObj.optString("shareTitle"),
								jsonObj.optString("shareContent"),
								new FBShareListener() {

									@Override
									public void onShareSuccess() {
										Log.i(TAG, "onShareSuccess");
										listener.onShareSuccess();										
									}

									@Override
									public void onShareFailed() {
										Log.i(TAG, "onShareFailed");
										listener.onShareFailed();										
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onShareFailed();
					}
				}
			}
		});
		
	}
	/**
	 * 分享图片
	 * @param activity
	 * @param shareInfo {imagePath}
	 * @param listener
	 */
	public void fbSharePicture(final Activity activity, final String shareInfo,final FBShareListener listener){
		Logger.i("fbSharePicture shareInfo:" + shareInfo);
		
		// Unlike fbShareLink, this runs on the calling thread. The empty-input and parse-error
		// rules are the same: silence and onShareFailed.
		if(!TextUtils.isEmpty(shareInfo)){
			try {
				JSONObject jsonObj = new JSONObject(shareInfo);
				FBClient.getInstance().share(activity,
						getBitmapFromSD(jsonObj.optString("imagePath")),
						new FBShareListener() {
							
							@Override
							public void onShareSuccess() {
								Logger.i("fbSharePicture onShareSuccess");
								listener.onShareSuccess();
							}
							
							@Override
							public void onShareFailed() {
								Logger.i("fbSharePicture onShareFailed");
								listener.onShareFailed();
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onShareFailed();
			}
		}
		
	}
	
	/**
	 * Decodes an image file from a path. It returns null if the file cannot be opened, if closing
	 * either stream fails, or when BitmapFactory cannot decode the data. The buffered stream is
	 * closed before the underlying file stream.
	 */
	public Bitmap getBitmapFromSD(String filePath){
		FileInputStream fi = null;
		BufferedInputStream bi = null;
		
		Bitmap bp=null;
		try {
			fi = new FileInputStream(filePath);
			bi = new BufferedInputStream(fi);
			bp= BitmapFactory.decodeStream(bi);
		} catch (IOException e) {
			bp =null;
		}
		finally{
			try {
				if(bi != null) {
					bi.close();
				}
			
				if(fi != null) {
					fi.close();
				}
			} catch (IOException e) {
				bp =null;
			}
		}
		return bp;
	}
	
	
	/**
	 * Records an af_purchase event with revenue, content type and id, in TWD. The amount is kept
	 * as the string the game passed. mActivity is the context, so init must have run; exceptions
	 * are only printed.
	 */
	private void appflyerTrackEventPay(String amount,String item,String itemId){
		try{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", amount);			
			eventValue.put("af_content_type", item);
			eventValue.put("af_content_id", itemId);
			eventValue.put("af_currency" , "TWD");
			AppsFlyerLib.trackEvent(mActivity, "af_purchase" ,eventValue);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	private void appflyerTrackEventLogin(){
		try{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			AppsFlyerLib.trackEvent(mActivity, "af_login" ,eventValue);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	private void appflyerTrackEventRegister(){
		try{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The registration method is reported as the fixed string "galvitra".
			eventValue.put("af_registration_method", "galvitra");
			AppsFlyerLib.trackEvent(mActivity, "af_complete_registration" ,eventValue);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	public void pay(final Activity activity,final String amount,final String productName,
					final String gameCustomInfo,final String productDesc,final String productId,
					final Listener.PayListener listener,final String ext){
		
			Log.i(TAG,"customInfo:" + gameCustomInfo+";productID:"+productId);
			
			// The work is posted through mActivity rather than the activity parameter, so pay
			// needs init to have run first.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					// Combines the stored server and user ids with a colon, for example serverId 3
					// and userId 1024 give "3:1024". The game's own custom info is passed to the
					// SDK separately.
					String customInfo = User.serverId + ":" + User.userId;
					LKSdkPlatform.getInstance().pay(mActivity,amount,productId,customInfo,productDesc,
						Helper.getOrderId(),gameCustomInfo, new LKPayListener() {		
	
						@Override
						public void onSuccess(String message)
						{					
							//分析 af 计费 统计
							AppsFlyerLib.sendTrackingWithEvent(activity, productId,amount);
							listener.onPaySuccess("");
							appflyerTrackEventPay(amount,productDesc,productId);
							
						}
	
						@Override
						public void onFailed(int errorCode)
						{
							listener.onPayFailed();
						}
	
						@Override
						public void onCancel(String message) {
							listener.onPayCancel();
						}
	
					});	}
				});
	}
	

	
	public void logout(final Activity activity){
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After the SDK logout quits, the Facebook session is released, and success is
				// reported through the listener stored at init, not through a logout-specific
				// listener.
				LKSdkPlatform.getInstance().logoutquit(activity,null);
				FBClient.getInstance().release();
				if(mInitListener != null){
					mInitListener.onLogoutSuccess();
				}
				
			}
		});
		
		
	}
	
	public void createRole(){
		
	}
	
	/**
	 * 开启GCM广播接收器
	 * @param activity
	 * @param userInfo
	 */
	public void invokeGCM(final Activity activity,final String userInfo){
		Logger.i("invokeGCM userInfo:" + userInfo);
		// The sender id is read through mActivity, so init must come first. A registration failure
		// is ignored.
		TWGcmManager.getInstance().initGcm(activity, Helper.getMeteDataByKey(mActivity, "GcmSenderId"), new TWGcmManager.GCMCallBackListener() {					
			@Override
			public void onRigisterOkCallBack(String registrationId) {
				try {
					// The registration id is posted only when userInfo is not empty; any error
					// from the request is printed and dropped.
					if(!TextUtils.isEmpty(userInfo)){
						try {
							Logger.i("onRigisterOkCallBack:" + registrationId);	
							LKHttpRequest.googleGcmByPost(activity, userInfo, registrationId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onInitFailCallBack() {
				
			}
		});	
		
	}
		
	
	public void exit(final Activity activity,final Listener.ExitListener listener){
		// Reports success at once, without asking any SDK.
		listener.onExitSuccess();
	}
	
	
	public void bindAccount(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "bindAccount");
				LKSdkPlatform.getInstance().onBindAccount();
			}
		});
	}
	
	/**
	 * This must be called in Activity onStart
	 * @param activity
	 */
	public void onStart(Activity activity){
		try{
			Chartboost.onStart(activity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * This must be called in Activity onStop
	 * @param activity
	 */
	public void onStop(Activity activity){
		try{
			Chartboost.onStop(activity);
		}catch(Exception e){
			e.printStackTrace();
			}
	}	
	public void onResume(Activity activity){
		// Does nothing until init has stored an activity. All four libraries resume within one
		// try, so an exception stops the ones after it.
		if(mActivity!=null){
			try{
			FBClient.getInstance().onResume(activity);
			InMobiAnalytics.startSessionManually();
			AppsFlyerLib.onActivityResume(activity);
			Chartboost.onResume(activity);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void onPause(Activity activity){
		// All four libraries pause within one try, so the first exception skips the rest; the
		// exception is printed and not thrown again.
		if(activity!=null){
		try{
			FBClient.getInstance().onPause(activity);
			InMobiAnalytics.endSessionManually();
			AppsFlyerLib.onActivityPause(activity);
			Chartboost.onPause(activity);
		}catch(Exception e){
			e.printStackTrace();
		}

		}
		
	}

	
	public void onOpenWebView(final String url, String ext)
	{
		// Opens the URL with an ACTION_VIEW intent from the stored activity on its UI thread, so
		// init must have run.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				mActivity.startActivity(it);	
			}
		});
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			// Google Play billing sees the result first, then the Facebook client. Both are in one
			// try block.
			GooglePayMain.getInstance().onActivityResult(requestCode, resultCode, data);
			FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	public void onDestory(Activity activity){
		try{
			FBClient.getInstance().release();
			if(mActivity != null){
				// Chartboost gets onPause here, and only after init has stored an activity. Google
				// Play billing is then disposed.
				Chartboost.onPause(activity);
			}
			GooglePayMain.getInstance().dispose();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public interface BackKeyListener{
		boolean onBackKey();
	}
	
}
