/*
 * Gets a cloud-messaging registration id and reports it through GCMCallBackListener. initGcm
 * records the activity, sender id and listener, and fails at once when Google Play services is
 * unavailable. If GoogleUtil already holds a stored id, initGcm reuses it; otherwise it calls
 * registerBackground. registerBackground registers on an AsyncTask started from the UI thread,
 * stores the new id and calls back. initGcm must run first, because registerBackground reads
 * mActivity, mGcmSenderId and mGcmBackListener.
 */
package com.lk.sdk.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class TWGcmManager {

	private static TWGcmManager mInstance = null;
	private Activity mActivity = null;
	private GCMCallBackListener mGcmBackListener = null;
	private String mGcmSenderId = "";
	private GoogleCloudMessaging mGCM;
	private String mGcmRegisterId = "";

	private String TAG = "LK_PLATFORM";

	public static TWGcmManager getInstance() {
		if (mInstance == null) {
			mInstance = new TWGcmManager();
		}

		return mInstance;
	}

	public void initGcm(Activity activity, String gcmsenderid,
			GCMCallBackListener gcmCallBackListener) {
		mActivity = activity;
		mGcmBackListener = gcmCallBackListener;

		mGcmSenderId = gcmsenderid;
		Log.i(TAG, "google_isgoogle gcm senderid:" + mGcmSenderId);

		Log.i(TAG, "google_isgoogle available:"
				+ GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity));

		// Any status other than SUCCESS, for example services missing or out of date, reports
		// failure without trying to register.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			gcmCallBackListener.onInitFailCallBack();
		} else {
			// use the stored registration id if present, else register in the background
			Log.i(TAG, "getRegisterId" + GoogleUtil.getRegisterId(mActivity));
			if (TextUtils.isEmpty(GoogleUtil.getRegisterId(mActivity))) {
				registerBackground();
			} else {
				// With a stored id, the callback fires synchronously inside initGcm, on the
				// caller's thread.
				gcmCallBackListener.onRigisterOkCallBack(GoogleUtil.getRegisterId(mActivity));
			}
		}

	}

	private void registerBackground() {
		// Both listener callbacks in this task are called from doInBackground, so they run on the
		// task's worker thread, not the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						try {
							// The null check makes registration run at most once per instance while
							// one runs or has succeeded; a failed one clears mGCM so a later call
							// registers again.
							if (mGCM == null) {
								mGCM = GoogleCloudMessaging
										.getInstance(mActivity);

								String[] sendIds = new String[] { mGcmSenderId };
								// register blocks on the network, which is why it runs in
								// doInBackground. The single sender id is passed as a one-element
								// array.
								mGcmRegisterId = mGCM.register(sendIds);

								Log.i(TAG, "begin google cloud message mGcmRegisterId:"
										+ mGcmRegisterId);

								if (TextUtils.isEmpty(mGcmRegisterId)) {
									mGCM = null;
									mGcmBackListener.onInitFailCallBack();
								} else {
									GoogleUtil.storeRegisterId(mActivity,
											mGcmRegisterId);
									mGcmBackListener
											.onRigisterOkCallBack(mGcmRegisterId);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							mGCM = null;
							mGcmBackListener.onInitFailCallBack();
						}
						return null;
					}
				}.execute(null, null, null, null);
			}
		});
	}

	/**
	 * onRigisterOkCallBack receives the id, whether it is new or stored. onInitFailCallBack covers
	 * missing services, an empty id and any exception during registration.
	 */
	public interface GCMCallBackListener {
		public void onRigisterOkCallBack(String registrationId);

		public void onInitFailCallBack();
	}

}
