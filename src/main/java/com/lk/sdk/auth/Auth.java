/*
 * Logs a device into its platform account, reusing stored credentials when present, otherwise
 * asking the server for accounts tied to the device, and otherwise registering a trial account.
 * login reads the local store through getAccountFromLocal first, then getAccountById, then
 * trialRegister. Every path except a successful registration ends in signIn. A successful
 * registration saves its credentials and returns "passportName:token" at once. Subclasses supply
 * the four storage and network steps.
 */
package com.lk.sdk.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.taldatec.util.Base64;
import com.lk.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Auth {
    private String TAG = "LK_Platform";
    /**
     * 登录
     */
    public String login(Context context){
        String passportName = null;
        String password = null;
        /**
         * 尝试从本地获取已有帐号，如果有则登陆 没有则向服务器端请求判断是否此设备已注册
         * 已注册 - 登录
         * 否则 - 注册
         */
        String have = getAccountFromLocal(context);
        /**
         * 判断是否已存在sharepreferences 中
         */
        boolean isLocalExist = isLocalAccountExist(have);
        if(isLocalExist){
            // 存在直接登录
            String[] split = have.split(":");
            passportName = split[0];
            password = new String(Base64.decode(split[1]));
        }else{
            /**
             * 判断服务器是否有对应的帐号信息
             */
            String str = getAccountById(context);
            if(str == null){
                // 查询出错（网络或服务器），不能当作未注册，登录失败
                return null;
            }
            /**
             * 获取json 是否存在数据
             * 注册帐号 通过帐号密码获取token 直接登录
             */
            String registerAccount = getAccountRegistered(str);
            if(registerAccount == null){
                // 不存在，进行注册
                String regResult = trialRegister(context);
                /**
                 * {"result":"1","info":{"passportName":"...","password":"..."},"token":"..."}
                 * 判断注册是否成功
                 */
                if (isRegSuccess(regResult)) {
                    // 注册成功则从中获取passportName password token
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(regResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject txJ = jobj.optJSONObject("info");
                    passportName = txJ.optString("passportName");
                    password = txJ.optString("password");
                    String token = jobj.optString("token");
                    // af通知服务器
                    AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "af_register", "");
                    // The registration response already carries a token, so signIn is skipped. The
                    // returned text has the same "passportName:token" shape that LKAuth.signIn
                    // returns.
                    return regResult2Login(context, passportName, password, token);
                }
                }else{
                String[] split = registerAccount.split(":");
                passportName = split[0];
                // Credentials from the server list are used as given, without the Base64 decoding
                // applied to locally stored ones.
                password = split[1];
            }
        }
    	// Also reached when registration fails, with passportName and password still null;
    	// LKAuth.signIn returns null for empty values.
    	return signIn(context, passportName, password);
    }
    
    /**
     * True when the text is non-empty and its part before the first colon is non-empty. An empty
     * LKAuth store gives ":", which splits into a zero-length array, so the result is false;
     * "bob:xyz" gives true.
     */
    private boolean isLocalAccountExist(String result){
    	boolean flag = false;
    	if(!TextUtils.isEmpty(result)){
    		String[] split = result.split(":");
    		if((split != null) && (split.length != 0) && !TextUtils.isEmpty(split[0])){
    			flag = true;
    		}
    	}
    	return flag;
    }
    /**
     * Expects {"result":[{"passportName":...,"password":...}]} and returns "name:password" from
     * the first entry where both are non-empty. Empty input, an empty or incomplete list, or a
     * JSON error all give null, which login treats as not registered.
     */
    private String getAccountRegistered(String result){
    	String ret = null;
    	if(!TextUtils.isEmpty(result)){
    		JSONObject jobj;
    		try {
    			jobj = new JSONObject(result);
				JSONArray jsonArray = jobj.getJSONArray("result");
                if(jsonArray!=null && jsonArray.length()>0){
                	 int i;
                     for(i=0; i<jsonArray.length(); i++){
                         JSONObject gameJb = (JSONObject) jsonArray.get(i);
                             String passportName = gameJb.optString("passportName");
                             String password = gameJb.optString("password");
                             Log.d(TAG, "getAccountRegistered passportName "+passportName);
                             if(!TextUtils.isEmpty(passportName) && !TextUtils.isEmpty(password)){
                            	 ret = passportName+":"+password;
                                 break;
                             }
                     }
                 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return ret;
    }
    /**
     * 判断是否注册成功
     * @param result
     * @return
     */
    private boolean isRegSuccess(String result){
    	// Only parseable JSON whose "result" field is exactly "1" counts. Empty text, the literal
    	// "null" in any case, and unparseable text all give false.
    	boolean flag = false;
		if (!TextUtils.isEmpty(result)&&!"null".equalsIgnoreCase(result)) {
			JSONObject jobj;
			try {
				jobj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return flag;
			}
			if (jobj.optString("result").equals("1")) {
				flag = true;
			}
		}
		return flag;
	}
    
    /**
     * Saves the name and password through CommonUtils.write2Pref and returns "passportName:token",
     * e.g. "bob:abc" for name bob and token abc.
     */
    private String regResult2Login(Context context, String passportName, String password, String token){
	 	// 保存数据到本地
		Log.d(TAG, "regResult2Login passportName = "+passportName);
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", passportName);
		param.put("password", password);
		CommonUtils.write2Pref(context.getApplicationContext(), param);
		return passportName+":"+token;
    }
    
    /**
     * login expects "name:password" text here with the password Base64-encoded, and a null from
     * getAccountById on failure.
     */
    protected abstract String getAccountFromLocal(Context context);
    protected abstract String getAccountById(Context context);
    protected abstract String trialRegister(Context context);
    protected abstract String signIn(Context context, String passportName, String password);
    
}
