/*
 * Base for modal progress dialogs: a titleless window holding a centered spinner over a drawable
 * named back from the app's resources. The dialog registers itself as its own cancel listener, so
 * each subclass decides in onCancel what a cancel means.
 */
package com.lk.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class LKBaseDialogProgress extends Dialog implements OnCancelListener {

	public LKBaseDialogProgress(Context context) {
		super(context);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout laymain = new FrameLayout(context);
		FrameLayout.LayoutParams layoutParamsFF = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		laymain.setLayoutParams(layoutParamsFF);

		ProgressBar progBar = new ProgressBar(context);
		FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		progBar.setLayoutParams(layoutParamsWW);
		laymain.addView(progBar, layoutParamsWW);

		// The background is looked up by name in the host package at run time rather than through
		// a generated R field.
		int identifier = context.getResources().getIdentifier("back", "drawable", context.getPackageName());
		getWindow().setBackgroundDrawableResource(identifier);
		
		setContentView(laymain);

		setOnCancelListener(this);
	}

	@Override
	public abstract void onCancel(DialogInterface dialog);

}
