/*
 * Shows a progress dialog while signing the user in, then reports the outcome to the SDK's login
 * listener and to local history. After a 1.5 second delay, onCreate starts one network request on
 * a ConnectThread: a password login, a visitor login or first-time visitor registration, or a
 * query for the account bound to this device. Each listener turns its callback into a Message on
 * myMessageHandler, first storing any failure code in the shared mReturnMsg, which the handler
 * reads to choose a toast. On success the handler finishes the wrapping activity, passes a JSON
 * result to the login listener and inserts or updates a UserHistory row.
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKGetVisitorAccountListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKVisitorRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GalviTraLoginingDialog extends Dialog {

	private ProgressBar mProgressBar;

	private TextView mTextView;
	/**
	 * Message codes for myMessageHandler; each listener callback sends one of these and the
	 * handler's switch dispatches on them.
	 */
	protected static final int GUI_STOP_FAILE = -1;
	protected static final int GUI_STOP_START_DIALOG = 1;
	protected static final int GET_BIND_ACCOUNT_SUCCESS = 3;
	protected final int GET_BIND_ACCOUNT_FAIL = 2;
	
	/**
	 * Server failure codes compared with mReturnMsg in the GUI_STOP_FAILE case to pick a resource
	 * toast. Any other code, apart from -202, which gets a network error toast, falls through to
	 * the generic login failure text.
	 */
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	protected final int PASSWORD_NOT_MATCH_ACCOUNT = -1402;
	protected final int ACCOUNT_NO_EXIST = -1201;
	protected final int ACCOUNT_IS_LOGOUT = -1100;
	
	protected static int SDK_NOT_INIT = 65537;
	protected static int LOGIN_CANCEL = 2;
	private String TAG = "lk_sdk_hanguo";
	/**
	 * The dialog that was showing before this one. It is re-shown only when the user confirms the
	 * bound-account alert, and it stays null with the first constructor.
	 */
	private Dialog mLastDialog;
	
	/**
	 * mIsTrial picks the visitor path in onCreate; isVisitorLogin records which path ran, so the
	 * success case sets the matching flags, login type and password saving.
	 */
	private boolean mIsTrial = false;
	private boolean isVisitorLogin = false;
	
	/**
	 * The last failure code from any listener, written just before the failure message is sent and
	 * read in handleMessage.
	 */
	private int mReturnMsg = 0;
	/**自己游客账户登录结果回调 */
    LKLoginListener mListener=new lkloginlistener();
    
    protected final static  int VISITOR_REGISTER_FAIL = 6;
    protected final static  int VISITOR_REGISTER_SUCCESS = 7;
    
	/**游客账户注册回调 */
	LKVisitorRegisterListener mLkVisitorListener = new LklkVisitorRegisterListener();
	
	/** 红白机账户绑定账号回调 */
	LKBindAccountListener lkBindAccountListener = new LklkBindAccountListener();
	protected static final int VISITOR_GET_ACCOUNT_SUCCESS = 8;
	protected static final int VISITOR_GET_ACCOUNT_FAIL = 9;
	
	LKGetVisitorAccountListener lkGetVisitorAccountListener = new LkGetVisitorAccountListener();
	
	
	/**
	 * Casts the context to WrapperActivity, so any other Activity throws ClassCastException. This
	 * form leaves mIsTrial false, so it always runs a password login.
	 */
	public GalviTraLoginingDialog(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}
	
	/**
	 * 
	 * @param isTrial 是否游客
	 * @param dialog 上一个dialog
	 */
	public GalviTraLoginingDialog(Activity context, Dialog dialog, boolean isTrial) {
		// With isTrial true, onCreate takes the visitor or bound-account path instead of login().
		super(context, ResourceManager.lk_sdk_dialog_style);
		mIsTrial = isTrial;
		mWrapperActivity = context;
		mLastDialog = dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Widgets are looked up by tag rather than id, so the layout must tag its progress bar and
		// account text with exactly these strings.
		View view = this.getLayoutInflater().inflate(ResourceManager.lk_sdk_logining_dialog_xml, null);
		setContentView(view);
		
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_galvitra_progressbar");
		mTextView = (TextView) view.findViewWithTag("lk_galvitra_account");
		String userName = UserInforApplication.getInstance().getmPassportName();
		// Shows the name only for a non-visitor login whose stored name passes the email check;
		// any other non-empty name gets a generic greeting, and an empty name leaves the layout
		// text as it is.
		if(!TextUtils.isEmpty(userName)){
			if(TaldaTecUtils.checkEmail(userName) && !mIsTrial){
				mTextView.setText(userName);
			}else{
				mTextView.setText("親愛的用戶您好");
			}
		}
		Log.i("lk_sdk", "galvitra logining:" + mIsTrial);
		// This Handler runs on the current thread's looper, so the chosen request starts there
		// 1500 ms later, after the dialog has shown.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mIsTrial) {
					trialLogin();
				}else{
					login();
				}
				
			}
		}, 1500);
		
	}
	
	private void trialLogin(){
		// The visitor record is queried twice, once for each field, and the database is closed
		// before any request starts.
		DBManager db = new DBManager(mWrapperActivity);
		String username=db.queryVisitor().getUsername();
		String password=db.queryVisitor().getPassword();
		db.closeDB();
		
		// In visitor mode with no saved visitor name, a new visitor is registered first. With a
		// saved name, the name and decoded password are restored and the login runs directly.
		// Outside visitor mode, the code only checks for a bound account and never logs in here.
		if(UserInforApplication.getInstance().ismVisotor()){
			if(TextUtils.isEmpty(username)){
				Log.i(TAG, "visitor first login");
				visitorFirstLogin();
				isVisitorLogin = true;
			}else{
				UserInforApplication.getInstance().setmPassportName(username);
				// decodeToObject reverses the Base64.encodeObject used when the row was saved,
				// giving back the password string.
				UserInforApplication.getInstance().setPassword(Base64.decodeToObject(password).toString());
				Log.i(TAG, String.valueOf(UserInforApplication.getInstance().getmPassportName()));
				isVisitorLogin = true;
				visitorLogin();
			}
		}else{
			/** 查找是否已经绑定账号 */
			isVisitorLogin = false;
			findBindAccout();
		}
		
	}
	
	/**
	 * 是否已经绑定账号
	 */
	private void findBindAccout(){
		// Parameters are positional, so this order (device id, numeric app id, IP, key) must match
		// what FIND_BIND_ACCOUNT expects. The app id goes through Integer.parseInt, so a
		// non-numeric id throws NumberFormatException before anything is sent.
		Vector v = new Vector();
		v.add(Utils.id(mWrapperActivity));
		/** 应用id */
		v.add(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
			/** ip */
		if(TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")){
			v.addElement("203.0.113.50");
		}else{
			v.addElement(TaldaTecUtils.getPhoneIp(mWrapperActivity));
		}
		// The key is built from the device id and the current time in milliseconds, so it differs
		// on every call.
		byte[] b = Crypto.generateKey(mWrapperActivity, Utils.id(mWrapperActivity), String.valueOf(System.currentTimeMillis()));
		v.addElement(Base64.encodeBytes(b, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.FIND_BIND_ACCOUNT, v, lkBindAccountListener, mWrapperActivity);
		cThread.start();
	}
	/**
	 * 登陆
	 */
	private void visitorLogin() {
		String account = UserInforApplication.getInstance().getmPassportName();
		// Parameters are the account, a key from the restored password, login type 2, the IP and a
		// key from the account name. Type 2 sets this apart from login(), which sends type 1 to
		// the same action.
		Vector v = new Vector();
		v.addElement(account);
		byte[] b = Crypto.generateKey(mWrapperActivity, UserInforApplication.getInstance().getPassword(), String.valueOf(TaldaTecUtils.getNowTime()));
		v.addElement(Base64.encodeBytes(b, Base64.DONT_BREAK_LINES));
		v.addElement(2);

		/** ip */
		if(TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")){
			v.addElement("203.0.113.50");
		}else{
			Log.i("lk_sdk_userip", TaldaTecUtils.getPhoneIp(mWrapperActivity));
			v.addElement(TaldaTecUtils.getPhoneIp(mWrapperActivity));
		}
		// Both keys here use getNowTime, while registration and password login use
		// System.currentTimeMillis for their password key.
		byte[] em = Crypto.generateKey(mWrapperActivity, UserInforApplication.getInstance().getmPassportName(), String.valueOf(TaldaTecUtils.getNowTime()));
		v.addElement(Base64.encodeBytes(em, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, v, mListener, mWrapperActivity);
		cThread.start();
		
	}
	/**
	 * Registers a new visitor; the reply goes to mLkVisitorListener, and on success the handler
	 * saves the returned credentials and calls visitorLogin.
	 */
	private void visitorFirstLogin() {
		String account = "taldatec";
		String password = "taldatec";
		Vector v = new Vector();
		v.addElement(account);
		// If hashing throws, the key element is skipped and every later parameter moves up one
		// position.
		try {
			String md5Password = MD5.getMD5(password);
			byte[] b=Crypto.generateKey(mWrapperActivity,md5Password,String.valueOf(System.currentTimeMillis()));
			v.addElement(Base64.encodeBytes(b, Base64.DONT_BREAK_LINES));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Resulting order: account, hashed-password key, type 2, app id, device id, IP, key.
		int type = 2;
		v.addElement(type);
		/** appid*/
		v.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
		v.addElement(Utils.id(mWrapperActivity));
		/** ip */
		if(TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")){
			v.addElement("203.0.113.50");
		}else{
			Log.i(TAG, TaldaTecUtils.getPhoneIp(mWrapperActivity));
			v.addElement(TaldaTecUtils.getPhoneIp(mWrapperActivity));
		}
		
		byte[] srcb = Crypto.generateKey(mWrapperActivity, "taldatec", String.valueOf(System.currentTimeMillis()));
		v.addElement(Base64.encodeBytes(srcb, Base64.DONT_BREAK_LINES));
		Log.i("lk_sdk_params", v.toString());
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_VISITOR_LOGIN, v, mLkVisitorListener, mWrapperActivity);
		cThread.start();
	}
	private void login() {
		String account = UserInforApplication.getInstance().getmPassportName();
		Vector v = new Vector();
		v.addElement(account);
		try {
			// The hash input is the account, one space, then the password, so account "user" with
			// password "pw" hashes "user pw". Both values must be set in UserInforApplication
			// before this runs.
			String md5Password = MD5.getMD5(account+" "+UserInforApplication.getInstance().getPassword());
			byte[] b=Crypto.generateKey(mWrapperActivity,md5Password,String.valueOf(System.currentTimeMillis()));
			v.addElement(Base64.encodeBytes(b, Base64.DONT_BREAK_LINES));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Type 1 marks a password login; the visitor paths send 2.
		int type = 1;
		v.addElement(type);
		if(TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")){
			v.addElement("203.0.113.50");
		}else{
			v.addElement(TaldaTecUtils.getPhoneIp(mWrapperActivity));
		}
		
		byte[] em = Crypto.generateKey(mWrapperActivity, UserInforApplication.getInstance().getmPassportName(), String.valueOf(TaldaTecUtils.getNowTime()));
		v.addElement(Base64.encodeBytes(em, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, v, mListener, mWrapperActivity);
		cThread.start();
	}
	
	/**
	 * The token is stored before posting, so the success case can read it back into the JSON
	 * result.
	 */
	class lkloginlistener implements LKLoginListener {

		@Override
		public void onSuccess(String token) {
			UserInforApplication.getInstance().setmToken(token);
			Message mesg = new Message(); 
            mesg.what =GUI_STOP_START_DIALOG;
            myMessageHandler.sendMessage(mesg);
		}

		@Override
		public void onFailed(int reson) {
			mReturnMsg = reson;
			Message mesg = new Message(); 
            mesg.what =GUI_STOP_FAILE;
            myMessageHandler.sendMessage(mesg);
		}
		
	}
	/**
	 * Inserts or updates a visitor row with status 1 and the password in Base64.encodeObject form,
	 * the form trialLogin decodes. It runs before visitorLogin, so the credentials persist even if
	 * that login fails.
	 */
	private void savevisitor() {
		UserHistory uh = new UserHistory();
		uh.setLastLoginTime(TaldaTecUtils.getNowTime());
		uh.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
		uh.setStatus(1);
		uh.setVistor(1);
		uh.setUsername(UserInforApplication.getInstance().getmPassportName());
		DBManager manager = new DBManager(mWrapperActivity);
		if (manager.isExist(uh)) {
			manager.updateUserHistory(uh);
		} else {
			manager.add(uh);
		}
		manager.closeDB();
	}
	private Activity mWrapperActivity;
	
	/**
	 * 
	 *游客账户注册登录回调
	 */
	private class LklkVisitorRegisterListener implements LKVisitorRegisterListener {

		@Override
		public void onSuccess(String msg) {
			Message mesg = new Message();
			mesg.what = VISITOR_REGISTER_SUCCESS;
			mesg.obj = msg;
			myMessageHandler.sendMessage(mesg);
		}

		@Override
		public void onFailed(int reson) {
			mReturnMsg = reson;
			Message mesg = new Message();
			mesg.what = VISITOR_REGISTER_FAIL;
			myMessageHandler.sendMessage(mesg);
			
		}
	};
	
	/**
	 * 
	 * 自己账户绑定查询回调
	 */
	private class LklkBindAccountListener implements LKBindAccountListener {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GET_BIND_ACCOUNT_SUCCESS;
            message.obj = msg;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int reson) {
			mReturnMsg = reson;
			Message message = new Message();
            message.what = GET_BIND_ACCOUNT_FAIL;
            myMessageHandler.sendMessage(message);
		}

		
		
	}
	
	private class LkGetVisitorAccountListener implements LKGetVisitorAccountListener {

		/**
		 * On failure the code goes both into mReturnMsg and into msg.obj.
		 */
		@Override
		public void onSuccess(String msg) {
			Log.i(TAG, "success:"+msg);
			Message message = new Message();
			message.what = VISITOR_GET_ACCOUNT_SUCCESS;
            message.obj = msg;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int reson) {
			mReturnMsg = reson;
			Message message = new Message();
			message.what = VISITOR_GET_ACCOUNT_FAIL;
			message.obj = reson;
			myMessageHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * Created without a Looper, this Handler is bound to the thread that constructs the dialog, so
	 * every case below runs there and may touch views.
	 */
	Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            // Failure path for both ACTION_LOGIN requests. After the toast, the dialog is
            // dismissed and the SDK's logoutquit is called with a null listener; any exception on
            // the way is only printed.
            case GUI_STOP_FAILE: {
            	try{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_password_not_match), Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg == ACCOUNT_IS_NOT_LEGAL){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint), Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg == ACCOUNT_IS_LOGOUT){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_logout),
							Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg == ACCOUNT_NO_EXIST){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_exist),
							Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg == -202){
	            	Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
	            }else{
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_login_fail),
							Toast.LENGTH_SHORT).show();
				}
				/** 关闭等待框 */
	            GalviTraLoginingDialog.this.dismiss();
	            LKSdkPlatform.getInstance().logoutquit(mWrapperActivity, null);

            }catch(Exception e){
            	e.printStackTrace();
            }
            }
            	break;

			// Success path. A visitor login sets the visitor flag and leaves the login flag false.
			// The activity is finished before the listener gets JSON whose userName and uid are
			// both the passport name.
			case GUI_STOP_START_DIALOG: {
				try {
					/** 关闭等待框 */
					GalviTraLoginingDialog.this.dismiss();
					if (!isVisitorLogin) {
						UserInforApplication.getInstance().setLogin(true);
					} else {
						UserInforApplication.getInstance().setmVisotor(true);
						UserInforApplication.getInstance().setLogin(false);
					}

					mProgressBar.setVisibility(View.INVISIBLE);
					mWrapperActivity.finish();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("token", UserInforApplication.getInstance()
							.getmToken());

					jsonObject.put("userName", UserInforApplication
							.getInstance().getmPassportName());
					jsonObject.put("uid", UserInforApplication.getInstance()
							.getmPassportName());
					jsonObject.put("userType", "galvitra");
					UserInforApplication.getInstance().getmLoginListener()
							.onSuccess(jsonObject.toString());
					DBManager db = new DBManager(mWrapperActivity);
					UserHistory uh = new UserHistory();
					uh.setUsername(UserInforApplication.getInstance()
							.getmPassportName());

					uh.setLastLoginTime(TaldaTecUtils.getNowTime());

					/** 最后成功登入的帐号1为成功 */
					uh.setStatus(1);
					if (isVisitorLogin) {
						uh.setVistor(1);
					} else {
						uh.setVistor(0);
					}
					// loginType records which path succeeded, "visitor" or "lklogin", in the
					// lk_sdk_configuration preferences.
					SharedPreferences sharedPreferences = mWrapperActivity
							.getSharedPreferences("lk_sdk_configuration",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (isVisitorLogin) {
						editor.putString("loginType",
								"visitor");
						editor.commit();
					} else {
						editor.putString("loginType",
								"lklogin");
						editor.commit();
					}

					// The password is kept for every visitor, but for a password login only when
					// "rember" is 1. A missing key reads as 2, so by default an empty string is
					// stored.
					if (isVisitorLogin || sharedPreferences.getInt("rember",
							2) == 1) {
						uh.setPassword(Base64.encodeObject(UserInforApplication
								.getInstance().getPassword()));
					} else {
						uh.setPassword("");
					}

					// isExist decides between update and insert, so repeated logins by the same
					// user do not add rows.
					if (db.isExist(uh)) {
						db.updateUserHistory(uh);
					} else {
						db.add(uh);
					}
					db.closeDB();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			/** 是否绑定数据返回 */
			case GET_BIND_ACCOUNT_SUCCESS:
				try {
					
					// The reply is a JSON object; an empty bindPassportName or the literal string
					// "null" both count as not bound and only show a failure toast.
					String bindaccount = (String) msg.obj;
					JSONObject json = new JSONObject(bindaccount);
					String account = json.optString("bindPassportName");

					mProgressBar.setVisibility(View.GONE);
					if (TextUtils.isEmpty(account) || 
							account.equals("null")) {
						Toast.makeText(mWrapperActivity, "登陸失敗", Toast.LENGTH_SHORT).show();
						GalviTraLoginingDialog.this.dismiss();
					} else {
						// A bound account is shown in an alert whose button brings back the
						// previous dialog.
						showDialog(account);
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				break;
			// -202 gets a network error toast; any other code gets the generic failure text before
			// the dialog closes.
			case GET_BIND_ACCOUNT_FAIL:
				mProgressBar.setVisibility(View.GONE);
            	if (mReturnMsg == -202){
					Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
			   }else{
				   Toast.makeText(mWrapperActivity, "登陸失敗！", Toast.LENGTH_SHORT).show();
			   }
            	/** 关闭等待框 */
                GalviTraLoginingDialog.this.dismiss();
                

				
				break;
            // Registration failure reports -1 to the login listener whether or not the toast and
            // dismiss succeed.
            case VISITOR_REGISTER_FAIL: 
            	try{
            		GalviTraLoginingDialog.this.dismiss();
            		if (mReturnMsg == -202){
						Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mWrapperActivity, "登陸失敗！", Toast.LENGTH_SHORT).show();
					}
            		mProgressBar.setVisibility(View.INVISIBLE);
            		UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
            	}catch(Exception e){
            		e.printStackTrace();
            		UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
            	}
            	break;
            case VISITOR_REGISTER_SUCCESS:
            	try{
            		Log.i(TAG, "visitor register success");
            		// The registration reply carries passportName and a Base64 password. After
            		// they are decoded and saved, visitorLogin starts, so the final result arrives
            		// later as a GUI_STOP_START_DIALOG or GUI_STOP_FAILE message.
            		JSONObject json=new JSONObject( msg.obj.toString());
            		UserInforApplication.getInstance().setmPassportName(json.optString("passportName"));
					UserInforApplication.getInstance().setPassword(new String(Base64.decode(json.optString("password"))));
					Log.i(TAG, "password："+Base64.decode(json.optString("password")));
					savevisitor();
					visitorLogin();
					// The register listener, if one is set, is told as soon as the login request
					// starts, not when it finishes.
					if(UserInforApplication.getInstance().getmSendRegisterListener()!=null){
						UserInforApplication.getInstance().getmSendRegisterListener().onSuccess("");
					}
            	} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            default:
            	break;
            }
		}
	};

	/**
	 * The alert cannot be cancelled, so its only exit is the button, which dismisses this dialog
	 * and re-shows mLastDialog when one was given.
	 */
	private void showDialog(String account){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(mWrapperActivity);
			builder.setMessage(account)
			       .setCancelable(false)
			       .setTitle("您已綁定帳號")
			       .setPositiveButton("確定",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   GalviTraLoginingDialog.this.dismiss();
			        	   if(mLastDialog != null){
			        		   mLastDialog.show();
			        	   }
			        	  
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
