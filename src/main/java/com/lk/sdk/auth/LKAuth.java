/*
 * Fills in Auth's steps, using SharedPreferences from CommonUtils for local storage and
 * AccountManager for server calls. After a successful sign-in it saves the credentials so the next
 * login can reuse them.
 */
package com.lk.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldatec.util.Base64;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LKAuth extends Auth{

	
	@Override
	protected String getAccountFromLocal(Context context) {
		// Missing keys default to empty, so a fresh install returns ":".
		SharedPreferences pref = CommonUtils.getPref(context.getApplicationContext());
		String passportName = pref.getString("passportName", "");
		String pwd = pref.getString("password", "");
		return passportName+":"+pwd;
	}
	@Override
	protected String getAccountById(Context context) {
        String str = null;
        try {
			// A null or non-JSON response, or one whose "result" is not an array, throws here and
			// yields null.
			str = AccountManager.getInstance().getAccountById(context.getApplicationContext());
			// 服务器返回错误码（result 不是帐号列表）也算查询失败
			new JSONObject(str).getJSONArray("result");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return str;
	}
	@Override
	protected String trialRegister(Context context) {
		String result = AccountManager.getInstance().registerAccount(context.getApplicationContext());
		return result;
	}
	@Override
	protected String signIn(Context context, String passportName,
			String password) {
		// Returns null for empty credentials, an empty response, a result code other than "1", or
		// unparseable JSON.
		if (TextUtils.isEmpty(passportName) || TextUtils.isEmpty(password)) {
			return null;
		}
		String result = AccountManager.getInstance().signAccount(context.getApplicationContext(), passportName,
                password);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject jobj = new JSONObject(result);
            String resultCode = jobj.optString("result");
            if ("1".equalsIgnoreCase(resultCode)) {
                // 成功
            	result = passportName + ":" + jobj.optString("token");
                Map<String, String> param = new HashMap<String, String>();
                param.put("passportName", passportName);
                param.put("password", Base64.encodeBytes(password.getBytes(), Base64.DONT_BREAK_LINES));
                CommonUtils.write2Pref(context.getApplicationContext(), param);
            } else {
            	// 失败
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
		return result;
	}

}
