package com.taldatec.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Single shared instance. Every dialog call is posted to the main looper, so callers may use it
 * from any thread.
 */
public class HintDialog {

	private static HintDialog mInstance = null;
	private AlertDialog    dialog_       = null;
	
	private int getResourceId(Activity activity, String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
	
	public static HintDialog getInstance() {
		if (mInstance == null) {
			mInstance = new HintDialog();
		}
		return mInstance;
	}
	
	public void ShowAlertDialog(final Activity activity, final String title, final String message) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				new AlertDialog.Builder(activity)
			    .setTitle(title)
			    .setMessage(message + "")
			    .setPositiveButton(activity.getResources().getString(getResourceId(activity, "GooglePlayPay_confirm", "string")), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {}
			    })
			    .create()
			    .show();
			}
			
		});
	}
	
	public void ShowProgressDialog(final Activity activity, final String message) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				// Only one progress dialog is kept. It is rebuilt when absent or when its owner
				// activity is finishing, so a later message is ignored while an existing dialog is
				// reused.
				if (dialog_ == null || dialog_.getOwnerActivity().isFinishing()) {
					LinearLayout linear = new LinearLayout(activity);
					linear.setOrientation(LinearLayout.HORIZONTAL);
					linear.setGravity(Gravity.CENTER_VERTICAL);
					linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					ProgressBar progressBar = new ProgressBar(activity);
					progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					progressBar.setPadding(20, 20, 20, 20);
					linear.addView(progressBar);
					
					if (message != null) {
						TextView textView = new TextView(activity);
						textView.setText(message);
						linear.addView(textView);
					}
					
					dialog_ = new AlertDialog.Builder(activity).create();
					dialog_.setOwnerActivity(activity);
					dialog_.setView(linear);
					dialog_.setCancelable(true);
				}
				
				if (!dialog_.isShowing() || dialog_.getWindow().isActive()) {
					dialog_.show();
				}
			}
			
		});
	}
	
	public void DismissProgressDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// on the main thread, after the show that ShowProgressDialog may still have posted
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					DismissProgressDialog();
				}
			});
			return;
		}
		// Setting null makes the next ShowProgressDialog build a new dialog.
		if (dialog_ != null) {	
			dialog_.dismiss();
			dialog_ = null;
		}
	}
}
