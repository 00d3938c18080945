/*
 * Hosts one SDK screen per launch, chosen by the integer "function_code" in the launching intent's
 * extras: a login, payment, register or quit dialog, a web view, or a card payment flow. Startup
 * reapplies the locale and records screen orientation and size in the shared UserInforApplication
 * singleton before building the screen. Results from launched payment screens come back through
 * onActivityResult, which routes them by request code. A store transaction is checked
 * asynchronously, with its identifier and receipt kept in fields until
 * MyTransactionStateRequestCallback reports back. Outcomes reach the caller through listeners held
 * by UserInforApplication.
 */
package com.taldatec.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.pay.MyCardPay;
import com.taldatec.sdk.pay.GalvitraDgdPay;
import com.taldatec.sdk.pay.GalvitraPayMainDialog;
import com.taldatec.sdk.pay.GalvitraZhdxPay;
import com.taldatec.sdk.galvitra.ui.GalviTraLoginDialog;
import com.taldatec.sdk.galvitra.ui.GalviTraRegister;
import com.taldatec.sdk.ui.WebViewWrapper;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.gp.GPClient;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class WrapperActivity extends Activity {
	/**
	 * Publicly reachable reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance;
	private static final String TAG = "lk_sdk_hanguo_wrapperActivity";
	public interface BackKeyListener {
		public boolean onBackKey();
	}

	/**
	 * Web view content, set only for the URL function code.
	 */
	private View mView;
	/**
	 * Login dialog, kept in a field so onDestroy can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Payment dialog, likewise kept so onDestroy can dismiss it.
	 */
	private Dialog dialog2;
	private Dialog dialog3;
	/** 商店购买返回的交易ID */
	private String mIdentifier = "";
	/** 商店购买返回的交易凭证 */
	private String mReceipt = "";
	/** 功能类型 */
	private int mFunctionType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Any exception from locale, orientation, metrics or view setup is caught and printed, so
		// the activity stays open showing whatever was built before the failure.
		try {
			TaldaTecUtils.changeLocale(this);
			instance = this;
			setRequestedOrientation(UserInforApplication.getInstance()
					.getmScreenOrientation());
			// The pixel size of the default display is copied into the shared singleton for other
			// SDK code to read.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
			UserInforApplication.getInstance()
					.setmScreenHeight(dm.heightPixels);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			setupView(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setupView(Bundle bundle) {

		// Bundle.getInt yields 0 when the key is missing, and a code that matches no case leaves
		// the activity with no content and no dialog.
		mFunctionType = bundle
				.getInt("function_code");

		Log.v(TAG, "setup view:" + mFunctionType);

		switch (mFunctionType) {

		case FunctionConfig.FUNCTION_CODE_LOGIN: // 登录
			Log.i(TAG, "begin open login");
			dialog = new GalviTraLoginDialog(this);
			dialog.show();
			break;

		case FunctionConfig.FUNCTION_CODE_URL: // 网页
			String mUrl = bundle
					.getString("function_URL");
			// The web view becomes the activity's whole content instead of a dialog shown over it.
			mView = new WebViewWrapper(this, mUrl);
			setContentView(mView);

			break;

		case FunctionConfig.FUNCTION_CODE_PAY: // 支付
			dialog2 = new GalvitraPayMainDialog(this);

			dialog2.show();
			break;

		case FunctionConfig.FUNCTION_CODE_QUIT: // 退出

			// The quit dialog reports through the quit listener rather than the pay listener.
			Dialog quit = new QuitDialog(this, ResourceManager.lk_sdk_dialog_style);
			quit.show();

			break;

		case FunctionConfig.FUNCTION_CODE_BIND_ACCOUNT: // 注册

			Dialog register = new GalviTraRegister(this);

			register.show();

			break;
		case FunctionConfig.FUNCTION_CODE_PAY_MYCARD: // MyCard 支付
			// The request code 9999 branch of onActivityResult is the one that parses MyCard
			// results and calls MyCardPay.sendServer.
			MyCardPay.getInstance().myCardPay(this, null, null);
			break;
		}

	}

	/**
	 * Receives the verdict of transactionCheck for the transaction captured in onActivityResult,
	 * and both methods read the pay listener fresh from the singleton on each call.
	 */
	public class MyTransactionStateRequestCallback implements
			TransactionStateRequestCallback {

		@Override
		public void onError(String str, int code) {
			Log.i(TAG, "onerror str:" + str + ";code:" + code);
			LKPayListener listener = UserInforApplication.getInstance()
					.getPayListener();
			// Codes 3 and 2 hand off to the store update or download flow and close the activity
			// without notifying the pay listener. Any other code reports failure with a short
			// toast only when a listener is registered, and leaves the activity open.
			if (code == 3) { // 商店軟體版本過舊
				GalvitraZhdxPay.getInstance().update();
				finish();
			} else if (code == 2) { // 沒有安裝商店軟體
				GalvitraZhdxPay.getInstance().downLoad();
				finish();
			} else if (code == 6) { // 手機不支援該付費功能
				if (listener != null) {
					listener.onFailed(-1);
					Toast.makeText(WrapperActivity.this, "充值失敗", 0).show();
				}
			} else {
				if (listener != null) {
					listener.onFailed(-1);
					Toast.makeText(WrapperActivity.this, "充值失敗", 0).show();
				}
			}
		}

		@Override
		public void onResult(String str, int code) {
			Log.i(TAG, "str:" + str + ";code:" + code);
			LKPayListener listener = UserInforApplication.getInstance()
					.getPayListener();
			// Success is not reported here directly: checkPay receives the identifier and receipt
			// saved from the store result, so those fields must be set before transactionCheck
			// runs.
			if (code == 1) { // 交易成功
				GalvitraZhdxPay.getInstance().checkPay(mIdentifier, mReceipt);
			} else if (code == -1) { // 交易取消
				listener.onCancel("");
			} else if (code == 2) { // 交易失敗
				listener.onFailed(-1);
				Toast.makeText(WrapperActivity.this, "充值失敗", 0).show();
			} else { // 交易失敗
				listener.onFailed(-1);
				Toast.makeText(WrapperActivity.this, "充值失敗", 0).show();
			}

		}

	}

	/** 
	 * 退出确认对话框
	 */
	class QuitDialog extends Dialog implements View.OnClickListener {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setCanceledOnTouchOutside(false);
			// requestWindowFeature must run before any content is set, which is why it comes
			// before setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dlgView = WrapperActivity.this.getLayoutInflater().inflate(
					ResourceManager.lk_sdk_quit_dialog_xml, null);
			// The width comes from an SDK resource value, while the height wraps the inflated
			// layout.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ResourceManager.lk_sdk_dialog_layout_width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(dlgView, lp);

			// Buttons are found by tag, and onClick compares the same tag strings, so the layout's
			// tags must match these literals exactly.
			View confirm = dlgView
					.findViewWithTag("lk_sdk_custom_dialog_confirm_delete");
			confirm.setOnClickListener(this);
			View cancel = dlgView
					.findViewWithTag("lk_sdk_custom_dialog_cancel_delete");
			cancel.setOnClickListener(this);
		}

		public QuitDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A back press acts as a confirmed logout. It clears the full stored profile, not just
			// the login fields the confirm button clears, then reports success and closes both the
			// dialog and the activity.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
				UserInforApplication.getInstance().setLogin(false);
				UserInforApplication.getInstance().setmPassportName("");
				UserInforApplication.getInstance().setPassword("");
				UserInforApplication.getInstance().setRealname("");
				UserInforApplication.getInstance().setBirthday("");
				UserInforApplication.getInstance().setCountry("");
				UserInforApplication.getInstance().setContectAddress("");
				UserInforApplication.getInstance().setIDCard("");
				UserInforApplication.getInstance().setSex("");
				UserInforApplication.getInstance().setProvience("");
				UserInforApplication.getInstance().setPostcode("");
				UserInforApplication.getInstance().setQq("");
				UserInforApplication.getInstance().setMsn("");
				UserInforApplication.getInstance().getmQuitListener()
						.onSuccess("");
				this.dismiss();
				WrapperActivity.this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public void onClick(View v) {

			// Confirm logs the user out and reports success. Cancel keeps the login but reports
			// failure code 1. Both close the dialog and finish the activity.
			if (v.getTag().equals("lk_sdk_custom_dialog_confirm_delete")) {
				UserInforApplication.getInstance().setLogin(false);
				UserInforApplication.getInstance().setmPassportName("");
				UserInforApplication.getInstance().setPassword("");
				UserInforApplication.getInstance().getmQuitListener()
						.onSuccess("");
				this.dismiss();
				WrapperActivity.this.finish();
			} else if (v.getTag().equals("lk_sdk_custom_dialog_cancel_delete")) {
				UserInforApplication.getInstance().getmQuitListener()
						.onFailed(1);
				this.dismiss();
				WrapperActivity.this.finish();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:"+requestCode+" "+resultCode+" "+data+" "+mView);
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 only shows an informational dialog: result code 10 gives the success
		// text and any other result the failure text. No listener is called and the activity is
		// not finished here.
		if (requestCode == 100) {
			if (requestCode == 100 && resultCode == 10) {
				AlertDialog.Builder orderBuilder2 = new AlertDialog.Builder(this);
				orderBuilder2.setTitle(ResourceManager.getStringValue(this,
						"lk_sdk_pay_notification"));
				orderBuilder2.setMessage(ResourceManager.getStringValue(this,
						"lk_sdk_pay_success"));
				orderBuilder2.setInverseBackgroundForced(true);
				orderBuilder2.setNegativeButton(
						ResourceManager.getStringValue(this,
								"lk_sdk_pay_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				orderBuilder2.create().show();
			} else {
				AlertDialog.Builder orderBuilder2 = new AlertDialog.Builder(this);
				orderBuilder2.setTitle(ResourceManager.getStringValue(this,
						"lk_sdk_pay_notification"));
				orderBuilder2.setMessage(ResourceManager.getStringValue(this,
						"lk_sdk_pay_fail"));
				orderBuilder2.setInverseBackgroundForced(true);
				orderBuilder2.setNegativeButton(
						ResourceManager.getStringValue(this,
								"lk_sdk_pay_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				orderBuilder2.create().show();

			}
		} else {
			// For 9999 the result is a JSON string in the intent extra, and success needs both
			// returnCode "1" and payResult "3". For example, returnCode "1" with payResult "2"
			// takes the failure path. A parse error or a missing extra is caught and also reported
			// as failure. Listener calls and finish happen only when a pay listener exists.
			if(requestCode == 9999){
				LKPayListener listener = UserInforApplication.getInstance()
						.getPayListener();
				if (Activity.RESULT_OK == resultCode) {

					try {
						JSONObject payResultJSON = new JSONObject(
								data.getStringExtra(Config.PaySDK_Result));
						Log.i(TAG, "mycard result:" + payResultJSON);
						if (payResultJSON.optString("returnCode").equals("1")
								&& payResultJSON.optString("payResult").equals(
										"3")) {
							if (listener != null) {
								MyCardPay.getInstance().sendServer();
								listener.onSuccess("");
								finish();
							}
						} else {
							if (listener != null) {
								listener.onFailed(-1);
								finish();
							}

						}
					} catch (Exception ex) {
						if (listener != null) {
							listener.onFailed(-1);
							finish();
						}
					}

				} else {
					if (listener != null) {
						listener.onFailed(-1);
						finish();
					}

				}
			}
			// Non-null data is needed because the transaction is built from its extras, and a null
			// transaction is only logged.
			if (requestCode == 2048 && data != null) {
				Bundle extras = data.getExtras();
				Transaction localTransaction = StoreService.getTransactionInfo(
						this, extras);
				if (localTransaction == null) {
					Log.v(TAG, "localTransaction=null");
				} else {
					Log.v(TAG,
							"identifier="
									+ localTransaction.getIdentifier());
					Log.v(TAG, "productIdentifier="
							+ localTransaction.getProductIdentifier());
					Log.v(TAG,
							"quantity=" + localTransaction.getQuantity());
					Log.v(TAG,
							"receipt=" + localTransaction.getReceipt());
					Log.v(TAG, "date=" + localTransaction.getDate());
					Log.v(TAG,
							"refundDueDate="
									+ localTransaction.getRefundDueDate());
					// These are saved before the check starts, since the callback's success path
					// reads these fields.
					mIdentifier = localTransaction.getIdentifier();
					mReceipt = localTransaction.getReceipt();
					// 交易凭证检查
					GalvitraZhdxPay.getInstance().transactionCheck(
							localTransaction.getIdentifier(),
							localTransaction.getReceipt(),
							new MyTransactionStateRequestCallback()); // 判断是否交易成功
				}
			}
			// Every request code other than 100 is also forwarded to both clients, including 9999
			// and 2048, so each client must ignore codes it did not start.
			FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
			GPClient.getInstance().onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing dialogs tied to this activity avoids leaked windows after destruction, and
		// GalvitraZhdxPay is released on every destroy.
		if (null != dialog) {
			dialog.dismiss();
		}
		if (null != dialog2) {
			dialog2.dismiss();
		}
		if (null != dialog3) {
			dialog3.dismiss();
		}

		GalvitraZhdxPay.getInstance().destory();

		Log.i("lk_sdk", "activity onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Locale setup is repeated on every configuration change, as it is in onCreate and
		// onResume.
		TaldaTecUtils.changeLocale(this);
		// The orientation notice is forwarded only while GalvitraDgdPay's flag is set and its
		// twmsso object exists.
		if (GalvitraDgdPay.flag && GalvitraDgdPay.twmsso != null) {
			GalvitraDgdPay.twmsso
					.NotifyOrientationChanged();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TaldaTecUtils.changeLocale(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
