/*
 * A process-wide singleton that calls the account server over XML-RPC at the static url, with one
 * remote method per public method. Each call first requires a non-empty static appid. It then
 * fills a Vector with positional arguments in the order the remote method expects, adds the phone
 * IP (or a fixed literal when CommonUtils reports an empty one), and ends with a Base64 key from
 * Crypto.generateKey seeded with a name and a time string. Both appid and url must be set before
 * the first call. The server's answer comes back as its raw string; getAccountById throws on
 * failure while the others mostly return an empty string.
 */
package com.lk.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.Crypto;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

@SuppressWarnings("rawtypes")
public class AccountManager {
	
	/**
	 * Created eagerly at class load, so getInstance hands out this one instance.
	 */
	private static AccountManager _instance = new AccountManager();
	
	private final static String TAG = "LK_Platform";
	
	/**
	 * Both must be set before any request: appid must be non-empty, and the methods that send it
	 * parse it as an int (for example "1001" becomes 1001). url is the endpoint given to each new
	 * client.
	 */
	public static String appid, url;
	
	public static AccountManager getInstance(){
		if(_instance == null)
			_instance = new AccountManager();
		return _instance;
	}
	
	private AccountManager(){
	}
	
	
	/**
	 * Unlike the other calls, this lets every failure reach the caller: a bad url, a non-numeric
	 * appid (NumberFormatException), transport and server faults, and a non-String answer
	 * (ClassCastException). Arguments go in the order device id, appid, IP, key.
	 */
	public String getAccountById(Context context) throws Exception{
		if(TextUtils.isEmpty(AccountManager.appid))
			throw new RuntimeException("appid should not be null");
		
		XmlRpcClient xmlRpc = new XmlRpcClient(url);
		Vector params = new Vector();
		params.addElement(CommonUtils.id(context));
		params.addElement(Integer.parseInt(AccountManager.appid));
		String ip = "";
		// An empty IP from CommonUtils is replaced by a fixed literal so this slot always holds a
		// value; the same pattern recurs in each method below.
		if((CommonUtils.getPhoneIp(context)).equals("")){
			ip = "203.0.113.50";
			params.addElement(ip);
		}else{
			params.addElement(CommonUtils.getPhoneIp(context));
		}
		// The key is seeded with the device id and the current millisecond time as a decimal
		// string; DONT_BREAK_LINES keeps the Base64 on one line.
		params.addElement(Base64.encodeBytes(Crypto.generateKey(context, CommonUtils.id(context), String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
		
		String result = (String) xmlRpc.execute("overseamid.getAccountById", params);
		// the answer holds the device accounts' passwords, so it is not logged
		Log.d(TAG, "getAccountById answered");
		return result;
	}
	
	/**
	 * Registers a fixed username with arguments in the order username, derived password, flag 2,
	 * appid, device id, IP, key. Transport and server errors are printed and yield an empty
	 * string, but a non-numeric appid still throws.
	 */
	public String registerAccount(Context context) {
		if(TextUtils.isEmpty(AccountManager.appid))
			throw new RuntimeException("appid should not be null");
		String result = "";
		String username = "taldatec";
		int flag = 2;
		String usn = username;
		XmlRpcClient client = null;
		Vector params = new Vector();
		params.addElement(username);
		
		try {
			// The password is the Base64 of a key seeded with the username's MD5 and the current
			// millisecond time.
			String md5 = MD5.getMD5(usn);
			String password = Base64.encodeBytes(Crypto.generateKey(context, md5, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
			params.addElement(password);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e2) {
			e2.printStackTrace();
		}
		params.addElement(flag);
		params.addElement(Integer.parseInt(AccountManager.appid));
		params.addElement(CommonUtils.id(context));
		String ip = "";
		if((CommonUtils.getPhoneIp(context)).equals("")){
			ip = "203.0.113.50";
			params.addElement(ip);
		}else{
			Log.i(TAG, CommonUtils.getPhoneIp(context));
			params.addElement(CommonUtils.getPhoneIp(context));
		}
		
		byte[] key = Crypto.generateKey(context, usn, String.valueOf(System.currentTimeMillis()));
		params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
			
		try {
			client = new XmlRpcClient(url);
			result = (String) client.execute("overseamid.registerUser", params);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Logs in as passportName. The second argument is a key seeded with mpassword rather than the
	 * password itself, followed by flag 2, the IP and a key seeded with passportName. appid is
	 * checked but not sent, and any failure during the call leaves the result empty.
	 */
	public String signAccount(Context context, String passportName, String mpassword){
		if(TextUtils.isEmpty(AccountManager.appid))
			throw new RuntimeException("appid should not be null");
		
		Log.d(TAG, "passportName = "+ passportName);
		String result = "";
		int flag = 2;
		XmlRpcClient client = null;
		
		Vector params = new Vector();
		params.addElement(passportName);
			
		
		byte[] key = Crypto.generateKey(context, mpassword, CommonUtils.getNowTime()+"");
		params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
			
		params.addElement(flag);
		String ip="";
		if((CommonUtils.getPhoneIp(context)).equals("")){
			ip = "203.0.113.50";
			params.addElement(ip);
		}else{
			Log.i(TAG, CommonUtils.getPhoneIp(context));
			params.addElement(CommonUtils.getPhoneIp(context));
		}
		
		key = Crypto.generateKey(context, passportName, CommonUtils.getNowTime()+"");
		params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
		
		try{
			client = new XmlRpcClient(url);
			result = (String) client.execute("overseamid.login", params);
		}catch(Exception e){
			e.printStackTrace();
		}
		// the answer holds the login token, so it is not logged
		Log.i(TAG, "login answered");
		return result;
	}
	
	/**
	 * Links a third-party account to passportname with arguments in the order passportname, uid,
	 * token, type as int, appid as int, IP, key. Every exception, including a non-numeric type or
	 * appid, is printed and gives an empty string.
	 */
	public String relaThirdAccount(Context context, String passportname, String uid, String token, String type){
		if(TextUtils.isEmpty(AccountManager.appid))
			throw new RuntimeException("appid should not be null");
		
		String result = "";
		Log.d(TAG, "passportname=" +passportname);
		// uid is the access token in a Facebook link, so only its presence is logged
		Log.d(TAG, "uid set=" + !TextUtils.isEmpty(uid));
		Log.d(TAG, "type=" +type);
		try{
			XmlRpcClient client = new XmlRpcClient(url);
			Vector params = new Vector();
			params.add(passportname);
			params.add(uid);
			params.add(token);
			params.add(Integer.parseInt(type));
			params.add(Integer.parseInt(AccountManager.appid));
			
			String ip = "";
			if((CommonUtils.getPhoneIp(context)).equals("")){
				ip = "203.0.113.50";
				params.addElement(ip);
			}else{
				params.addElement(CommonUtils.getPhoneIp(context));
			}
			
			byte[] key = Crypto.generateKey(context, passportname,
					String.valueOf(System.currentTimeMillis()));
			params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
			
			result = (String) client.execute("overseamid.registerRelevancePassport", params);
			Log.d(TAG, "registerRelevancePassport result = "+result);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Looks up the game account linked to releName with arguments in the order releName, rtoken,
	 * rtype as int, appid as int, IP, key. A bad url and call failures give an empty string, but a
	 * non-numeric rtype or appid throws NumberFormatException, which none of these catches handle.
	 */
	public String retriveAccount(Context context, String releName, String rtoken, String rtype){
		if(TextUtils.isEmpty(AccountManager.appid))
			throw new RuntimeException("appid should not be null");
		
		String result = "";
		XmlRpcClient client;
		try {
			client = new XmlRpcClient(url);
			
			Vector param = new Vector();
			param.addElement(releName);
			param.addElement(rtoken);
			param.addElement(Integer.parseInt(rtype));
			param.addElement(Integer.parseInt(AccountManager.appid));
			String ip = "";
			if((CommonUtils.getPhoneIp(context)).equals("")){
				ip = "203.0.113.50";
				param.addElement(ip);
			}else{
				param.addElement(CommonUtils.getPhoneIp(context));
			}
			
			param.addElement(Base64.encodeBytes(Crypto.generateKey(context, releName,
					String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
			
			try {
				result = (String) client.execute("overseamid.getPassNameByrelName", param);
				// the answer holds the linked account's password, so it is not logged
				Log.d(TAG, "getPassNameByrelName answered");
			} catch (XmlRpcException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
