/*
 * A single shared instance that, when init is called with an Activity, sets the footprint, auto
 * and rember flags in the lk_sdk_configuration preferences. It then checks network and SIM state
 * and passes the SIM result to UserInforApplication. It also holds an app id, an app key and a
 * timestamp set by other code. init must run first, because the device check uses the stored
 * Activity.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

public class LkAppInfor {
	
	private Activity mContext;
	private static LkAppInfor _instance = new LkAppInfor();
	private static int DEVICE_HAD_LOGINED = 0x1;
    private String mAppId = "";
    private String mAppKey = "";
	
	private Time mTimestamp;
	
	public static LkAppInfor getInstance() {
		return _instance;
	}
    private SharedPreferences mSp;
	public void init(Activity pContext){
		mContext = pContext;
		mSp = mContext.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
		Editor mEdit = mSp.edit();
		// An absent key reads as 2, so a first run takes the else branch and stores footprint 1.
		// Every later init finds 1 and rewrites only auto.
		int mFootPrint = mSp.getInt("footprint", 2);
		if(mFootPrint == DEVICE_HAD_LOGINED){
			Log.i("lk_sdk_footprint","DEVICE_HAD_LOGINED");
			mEdit.putInt("auto", 1);
			mEdit.commit();
			getDeviceInfor();
		}else{
			mEdit.putInt("auto", 1);
			mEdit.putInt("footprint", 1);
			mEdit.putInt("rember", 1);
			mEdit.commit();
			getDeviceInfor();
		}
		
	}

	private void getDeviceInfor(){
		try{
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			//网络不可用时提示
			if(!TaldaTecUtils.isNetworkAvailable(mContext)){		
	        	Toast.makeText(mContext, mContext.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			}
			else{
		        	// Reached only when the network is available. Otherwise the toast is shown and
		        	// the SIM flag keeps whatever value it had.
		        	int phoneState = tm.getSimState();
		         //是否插入了SIM卡
		        	if(phoneState != TelephonyManager.SIM_STATE_READY){
		        		UserInforApplication.getInstance().setHadSim(false) ;
		        	}else{
		        		UserInforApplication.getInstance().setHadSim(true) ;
		        	} 				
			}

        }catch (Exception e) {
        	// Any exception is only printed, so init still returns normally and the SIM flag may
        	// stay unset.
        	e.printStackTrace();
        }
    }

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	public Time getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(Time mTimestamp) {
		this.mTimestamp = mTimestamp;
	}
}
