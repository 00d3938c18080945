/*
 * Shows the SDK login screen with account and password, visitor, Facebook, Google, registration
 * and password-by-email choices. The constructor loads the stored login history from the database
 * before any view exists. onCreate binds views by tag, fills in the first history entry when it is
 * an email, then schedules initLogin to resume whichever login type was saved in preferences.
 * Every click goes through onClick, which dispatches on the view's tag. The password email is sent
 * on a ConnectThread whose listener posts results to handler, which shows the toasts.
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKSendEmailListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.listener.FBSignListener;
import com.lk.sdk.gp.GPClient;
import com.lk.sdk.gp.listener.GPSignListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Registers itself as the click listener for its own views and for the retrieve-password dialog's
 * buttons, so each tag string tested in onClick must match a tag in those layouts.
 */
public class GalviTraLoginDialog extends Dialog implements android.view.View.OnClickListener{
	private Button mVisitorButton;
	private TextView mRegister;
	private Button mLoginButton;
	private EditText mUserid;
	private EditText mPassword;
	private TextView mRetrievePassword;
	/**
	 * Filled by setUserList in the constructor, so it is ready before onCreate and MyAdapter read
	 * it.
	 */
	private List<UserBean> mHistoryList;
	/**
	 * Stays null until the retrieve-password link is clicked; the cancel and confirm branches
	 * check for that.
	 */
	private EditText mPasswordFindEditText;
	private Dialog mDialog;
	private ImageButton mFaceBookLogin;
	private ImageButton mGoogleLogin;
	/**
	 * .邮件发送成功
	 */
	protected static final int SEND_EMAIL_SUCCESS = 1;
	/**
	 * .邮件发送失败
	 */
	protected static final int SEND_EMAIL_FAIL = -1;
	/**
	 * .Activity的包裹器
	 */
	private Activity mWrapperActivity; 
	/**
	 * The callbacks do not touch views; they wrap the result in a Message so handler shows the
	 * toast on the thread that owns it.
	 */
	private LKSendEmailListener mEmailListener = new LKSendEmailListener() {
		@Override
		public void onSuccess(String info) {
			Message message = new Message();
			message.what = SEND_EMAIL_SUCCESS;
			handler.sendMessage(message);
		}

		@Override
		public void onFailed(int errorCode) {
			Message message = new Message();
			message.what = SEND_EMAIL_FAIL;
			// The error code is boxed into obj, and handleMessage parses it back from its string
			// form.
			message.obj = errorCode;
			handler.sendMessage(message);
		}
	};
	/**
	 * .注入上下文
	 * @param context
	 */
	public GalviTraLoginDialog(Activity context) {
		super(context,ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = context;
		//获取用户的登录列表
		setUserList();
	}

	
	/**
	 * .界面加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_galvitra_login_dialog_xml,null);
		setContentView(view);
		mRegister = (TextView) view.findViewWithTag("lk_sdk_login_dialog_register_button");
		mLoginButton = (Button) view.findViewWithTag("lk_sdk_login_dialog_login_button");
		mUserid = (EditText) view.findViewWithTag("lk_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mPassword = (EditText) view.findViewWithTag("lk_sdk_login_dialog_password_edittext");
		mRetrievePassword = (TextView) view.findViewWithTag("lk_sdk_login_dialog_retrievepassword_textview");
		mFaceBookLogin = (ImageButton) view.findViewWithTag("lk_sdk_facebook_login");
		mGoogleLogin = (ImageButton) view.findViewWithTag("lk_sdk_google_login");
		
		mVisitorButton = (Button) view.findViewWithTag("lk_quick_login_shiwan");
		mVisitorButton.setOnClickListener(this);
		mFaceBookLogin.setOnClickListener(this);
		mGoogleLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRetrievePassword.setOnClickListener(this);
		
		Log.i("lk_sdk", "GalviTraLoginDialog passportName:"+UserInforApplication.getInstance().getmPassportName());
		
		if (mHistoryList.size()>0 && !TextUtils.isEmpty(mHistoryList.get(0).getUsername()) && TaldaTecUtils.checkEmail(mHistoryList.get(0).getUsername())) {
			mUserid.setText(mHistoryList.get(0).getUsername());
			if (TextUtils.isEmpty(mHistoryList.get(0).getPassword())) {
				mPassword.setText("");
			}else{
				// The stored password is a Base64-encoded serialized object; decodeToObject
				// restores it and toString gives the text to show.
				mPassword.setText(Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString());
			}
			mUserid.setSelection(mHistoryList.get(0).getUsername().length());
		}
		
		// This local Handler shadows the handler field; initLogin runs 300 ms later on this
		// thread, after onCreate has returned and the fields are filled.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initLogin();
			}
		}, 300);
		
	}
	
	/**
	 * Chooses the automatic login from the saved "loginType": visitor, account, Facebook or
	 * Google. An empty or unknown value does nothing and leaves the dialog for a manual choice.
	 * Any exception is printed and swallowed.
	 */
	private void initLogin(){
		try{
			SharedPreferences share = mWrapperActivity.getSharedPreferences("lk_sdk_configuration",Activity.MODE_PRIVATE);
			String loginType = share.getString("loginType", "");
			if (loginType.equals("visitor")) {
				// The true flag selects the visitor flow, matching the visitor button in onClick;
				// the account path passes false.
				GalviTraLoginingDialog loginingDialog = new GalviTraLoginingDialog(mWrapperActivity,GalviTraLoginDialog.this,true);
				loginingDialog.setCancelable(false);
				loginingDialog.show();
			}else if(loginType.equals("lklogin")){
				// Copies the pre-filled fields into the shared singleton first, so the emptiness
				// check below tests what was filled in from history.
				initView();
				if(TextUtils.isEmpty(UserInforApplication.getInstance().getPassword()) || TextUtils.isEmpty(UserInforApplication.getInstance().getmPassportName())){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_password_no_null), Toast.LENGTH_SHORT).show();
				}else{
					GalviTraLoginingDialog loginingDialog = new GalviTraLoginingDialog(mWrapperActivity,GalviTraLoginDialog.this,false);
					loginingDialog.setCancelable(false);
					loginingDialog.show();
				}
				
			}else if(loginType.equals("facebook")){
				facebookLogin();
			}else if(loginType.equals("google")){
				googleLogin();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the typed account and password in the UserInforApplication singleton; both account
	 * paths call this just before creating the logining dialog.
	 */
	private void initView(){
		String username = mUserid.getText().toString();
		String password = mPassword.getText().toString();
		UserInforApplication.getInstance().setmPassportName(username);
		UserInforApplication.getInstance().setPassword(password);
		
	}
	@Override
	public void onClick(View v) {
		// Every registered view carries a string tag, and the branches compare it against the tags
		// assigned in the layouts.
		if (v.getTag().equals("lk_sdk_login_dialog_register_button")) {
			if (!TaldaTecUtils.isNetworkAvailable(mWrapperActivity)) {
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			} else {
				GalviTraRegister galviTraRegister = new GalviTraRegister(mWrapperActivity,GalviTraLoginDialog.this);
				galviTraRegister.show();  
			}
		}else if(v.getTag().equals("lk_quick_login_shiwan")){
			try {
				GalviTraLoginingDialog loginingDialog = new GalviTraLoginingDialog(mWrapperActivity,GalviTraLoginDialog.this,true);
				loginingDialog.setCancelable(false);
				loginingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getTag().equals("lk_sdk_facebook_login")){
			facebookLogin();
		}else if(v.getTag().equals("lk_sdk_google_login")){
			googleLogin();
		}
		else if (v.getTag().equals("lk_sdk_login_dialog_login_button")) {
			
			// With both fields filled, an offline device gets a network toast and returns;
			// otherwise the credentials are stored and the non-visitor logining dialog opens.
			if (!mUserid.getText().toString().equals("")&& !mPassword.getText().toString().equals("")) {
				
				if (!TaldaTecUtils.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint),Toast.LENGTH_SHORT).show();
					return;
				} else {
					initView();
					GalviTraLoginingDialog loginingDialog = new GalviTraLoginingDialog(mWrapperActivity,GalviTraLoginDialog.this,false);
					loginingDialog.setCancelable(false);
					loginingDialog.show();
				}  
				
			}
			// Reached when either field was empty, since the filled case either returned or
			// already opened the logining dialog.
			if (mUserid.getText().toString().equals("")
					|| mPassword.getText().toString().equals("")) {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_account_password_no_null),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getTag().equals("lk_sdk_login_dialog_retrievepassword_textview")) {
			// 发邮件找回密码
			mDialog = new Dialog(mWrapperActivity,ResourceManager.lk_sdk_dialog_style);
			// A new dialog is built on every click and replaces mDialog, so the cancel and confirm
			// branches act on the most recent one.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_findpassword_hint, null); 
			mDialog.setContentView(view);
			mDialog.show();  
			mPasswordFindEditText = (EditText) view.findViewWithTag("lk_sdk_email_account_input");
			View cancleButton = view.findViewWithTag("lk_sdk_cancel_send_email");
			View confirmButton = view.findViewWithTag("lk_sdk_confirm_send_email");
			cancleButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
		} else if (v.getTag().equals("lk_sdk_cancel_send_email")) {
			if (mDialog != null) {
				mDialog.dismiss();
			} 
		} else if (v.getTag().equals("lk_sdk_confirm_send_email")) {
			// Both references are null until the retrieve-password dialog has been opened.
			if (mDialog != null && mPasswordFindEditText != null) {
				if(!TextUtils.isEmpty(mPasswordFindEditText.getText().toString())){
					// sendEmail reads the email from the edit text, so it runs before the dialog
					// is dismissed.
					sendEmail();
					mDialog.dismiss();	
				}else{
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_galvitra_email_account), Toast.LENGTH_SHORT).show();
				}
			} 
			
		}
	}
	/**
	 * .获取用户的登录列表
	 */
	 private void setUserList() {
	        // The empty list is replaced by the query result on the next line.
	        mHistoryList = new ArrayList<UserBean>();
	        DBManager dbManager = new DBManager(mWrapperActivity);
	        mHistoryList = dbManager.queryUserBean();
	        // The same list object is shared with the singleton.
	        UserInforApplication.getInstance().setUserList(mHistoryList);
	        dbManager.closeDB();
	    }
	//keyDown关闭 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the user-center and pay flags, closes this dialog, finishes the host
		// activity and reports onFailed(-1). The event still passes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			UserInforApplication.getInstance().setmUsercenter(false);
			UserInforApplication.getInstance().setmPay(false);
			GalviTraLoginDialog.this.dismiss();
			mWrapperActivity.finish();
			if (UserInforApplication.getInstance().getmLoginListener() != null) {
				UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 *  发送邮件
	 */
	private void sendEmail() {
		// Four elements in order: the lowercased email, the numeric app id, the device IP or a
		// fixed fallback, and a Base64 key. parseInt throws NumberFormatException if the app id is
		// not numeric.
		Vector<Object> params = new Vector<Object>();
		params.addElement(mPasswordFindEditText.getText().toString().toLowerCase());
		params.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
		// getPhoneIp is called twice; when it returns an empty string, the literal fallback
		// address is sent instead.
		if (TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")) {
			params.addElement("203.0.113.50");
		} else {
			params.addElement(TaldaTecUtils.getPhoneIp(mWrapperActivity));
		}
		// The key is derived from the email text as typed, not lowercased, plus the current
		// millisecond time as a string, then Base64-encoded on a single line.
		params.addElement(Base64.encodeBytes(
						Crypto.generateKey(mWrapperActivity,
								mPasswordFindEditText.getText().toString(),
								String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
		// The request runs on its own thread, and its outcome comes back through mEmailListener.
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_SEND_EMAIL,params, mEmailListener, mWrapperActivity);
		cThread.start();
	}

	/**
	 *  邮件消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_EMAIL_SUCCESS:
				Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_check_email),Toast.LENGTH_SHORT).show();
				
				break;
			case SEND_EMAIL_FAIL:
				// Only error code -202 produces a toast; any other failure code is silent.
				if (Integer.parseInt(msg.obj.toString()) == -202) {
					Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_send_email_fail),Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * .获取用户的登录记录
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder stored as the
			// row's tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(ResourceManager.lk_sdk_login_dialog_userlist_xml, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewWithTag("lk_sdk_history_logo_imageview");
				holder.userName = (TextView) convertView.findViewWithTag("lk_sdk_login_dialog_user_account");
				holder.button = (ImageButton) convertView.findViewWithTag("lk_sdk_username_del_button");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.userName.setText(mHistoryList.get(position).getUsername());
			// The indicator image is visible only on the row matching the current user field;
			// INVISIBLE keeps the other rows' layout unchanged.
			if (holder.userName.getText().toString().equals(mUserid.getText().toString())) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the three child views of a history row so getView can skip the tag lookups when a row
	 * is reused.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView userName;
		public ImageButton button;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/**
	 * facebook 登录
	 */
	private void facebookLogin(){
		// The client is initialised with the host activity before each sign-in.
		FBClient.getInstance().init(mWrapperActivity);
		FBClient.getInstance().signInWithMeInfo(new FBSignListener() {
			
			@Override
			public void onSignSuccess(final String uid,final String token,final String fbName) {
				Log.i("lk_sdk", "onSignFailed:"+fbName);
				// Moves to the UI thread before handing uid, token and name to GalvitraFBLogin
				// along with this dialog.
				mWrapperActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						GalvitraFBLogin.getInstance().fbLoginHttp(mWrapperActivity, GalviTraLoginDialog.this,uid,token,fbName);
					}
				});
			}
			
			@Override
			public void onSignFailed() {
				Log.i("lk_sdk", "onSignFailed");
				LKLoginListener loginListener = UserInforApplication.getInstance().getmLoginListener();
				if (loginListener != null) {
					loginListener.onFailed(-1);
				}
			}

			@Override
			public void onSignSuccess(String uid, String token) {
				Log.i("lk_sdk", "onSignFailed");
			}
		});
	}

	private void googleLogin() {
		// Follows the same pattern as facebookLogin: initialise, sign in, then continue on the UI
		// thread.
		GPClient.getInstance().init(mWrapperActivity);
		GPClient.getInstance().signInGP(new GPSignListener() {
			@Override
			public void onSignFailed() {
				// With no listener set, a failure is neither logged nor reported.
				LKLoginListener loginListener = UserInforApplication.getInstance().getmLoginListener();
				if (loginListener != null) {
					Log.i("LK_Platform", "google login fail!");
					loginListener.onFailed(-1);
				}
			}
			@Override
			public void onSignSuccess(final String account, final String token) {
				mWrapperActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("LK_Platform", "google login success!");
						// The Google account and token are passed with this dialog to
						// GalvitraGoogleLogin.
						GalvitraGoogleLogin.getInstance().galvitraGoogleLogin(mWrapperActivity, GalviTraLoginDialog.this, account, token);
					}
				});
			}
		});
	}
}
