/*
 * Shows a themed loading dialog with the account name, and makes the back key finish the owning
 * activity.
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

public class ShowLoadingDialog extends Dialog {
	private String mAccount;
	private TextView mTextView;
	private Activity mActivity;

	public ShowLoadingDialog(Activity context,String account) {
		super(context,ResourceManager.lk_sdk_dialog_style);
		mAccount = account;
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_logining_dialog_xml, null);
		setContentView(view);
		// Found by tag, not id; the layout needs a TextView tagged lk_galvitra_account, or setText
		// throws.
		mTextView = (TextView) view.findViewWithTag("lk_galvitra_account");
		mTextView.setText(mAccount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true to consume the key, even when the dialog is
		// not cancelable.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mActivity!=null){
				mActivity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
