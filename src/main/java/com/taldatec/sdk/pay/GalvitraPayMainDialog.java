/*
 * Shows a dialog offering several payment methods and hands each button press to the matching
 * payment singleton, passing along the host activity and the dialog's progress bar. onCreate
 * inflates the layout and finds its controls by view tag, and onClick compares those same tag
 * strings to route each press. If building the layout fails, the dialog closes and its activity
 * finishes. The static mInstance holds the most recently created dialog.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

public class GalvitraPayMainDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private Button mZhdxButton;
	private Button mTwdgdButton;
	private Button mGalvitraButton;
	private ImageButton mBackButton;
	// 后台请求进度条
	private ProgressBar mProgressBar;

	// monitor dialog
	public static Dialog mInstance;

	public GalvitraPayMainDialog(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		this.mActivity = context;
	}

	/**
	 * The theme argument is not read; this constructor applies the same SDK dialog style as the
	 * one-argument constructor.
	 */
	public GalvitraPayMainDialog(Activity context, int theme) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		this.mActivity = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every onCreate, so it refers to the last dialog created, not necessarily the one
		// showing.
		mInstance = this;

		// A tag not found in the layout leaves a field null, and setting its listener then throws;
		// the catch below handles that like any other setup failure.
		try {

			Log.i("lk_sdk", "GalvitraPayMainDialog:" + ResourceManager.lk_galvitra_pay_phone_xml);
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View borderView = inflater.inflate(ResourceManager.lk_galvitra_pay_phone_xml, null);
			setContentView(borderView);

			// 获取标记的对象，并给它设置监听事件
			mBackButton = (ImageButton) borderView.findViewWithTag("lk_galvitra_back_step");

			// 进度条
			mProgressBar = (ProgressBar) (borderView.findViewWithTag("lk_galvitra_progressbar"));

			mZhdxButton = (Button) borderView.findViewWithTag("lk_galvitra_zhdx_button");
			mTwdgdButton = (Button) borderView.findViewWithTag("lk_galvitra_twdgd_button");
			mGalvitraButton = (Button) borderView.findViewWithTag("lk_galvitra_mycard_button");

			mBackButton.setOnClickListener(this);
			mZhdxButton.setOnClickListener(this);
			mTwdgdButton.setOnClickListener(this);
			mGalvitraButton.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
			// The dialog is dismissed first, then the host activity is finished, so no empty
			// activity remains behind it.
			this.dismiss();
			if (mActivity != null) {
				mActivity.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The tags compared here must match those used with findViewWithTag in onCreate, or the
		// click falls through and does nothing.
		if (v.getTag().equals("lk_galvitra_zhdx_button")) {

			GalvitraZhdxPay galvitraZhdxPay = GalvitraZhdxPay.getInstance();
			galvitraZhdxPay.zhdxPay(mActivity, mProgressBar);

		} else if (v.getTag().equals("lk_galvitra_twdgd_button")) {

			GalvitraDgdPay galvitraDgdPay = GalvitraDgdPay.getInstance();
			// This payment method also receives the dialog itself, unlike the other methods.
			galvitraDgdPay.dgdPay(mActivity, mProgressBar, this);

		} else if (v.getTag().equals("lk_galvitra_back_step")) {

			this.dismiss();
			mActivity.finish();

		} else if (v.getTag().equals("lk_galvitra_mycard_button")) {
			try {
				// If the current product id equals the configured month_card value, the user gets
				// an "unsupported" toast instead of a MyCard payment; any exception here, such as
				// a null product id, is only printed and the click is ignored.
				String monthCard = TaldaTecUtils.getPropertiesURL(mActivity, "month_card");
				if (UserInforApplication.getInstance().getProductId().equals(monthCard)) {
					Toast.makeText(mActivity,
							ResourceManager.getStringValue(mActivity, "lk_galvitra_month_card_unsupport"),
							Toast.LENGTH_SHORT).show();
				} else {
					MyCardPay myCardPay = MyCardPay.getInstance();
					myCardPay.myCardPay(mActivity, mGalvitraButton, mProgressBar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog and finishes WrapperActivity.instance, then still passes the
		// event on to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			this.dismiss();
			WrapperActivity.instance.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
