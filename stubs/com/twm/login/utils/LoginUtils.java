/*
 * Stand-in for Taiwan Mobile's LoginUtils (TWM SDK, not served by Maven Central). Only the member
 * the code calls: showAlert, a plain alert dialog with one OK button.
 */
package com.twm.login.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class LoginUtils {

	private static final String TAG = "standin_LoginUtils";

	/** Shows title and message in an alert; without an activity to show it in, logs them. */
	public static void showAlert(Context context, String title, String message) {
		Log.i(TAG, "showAlert " + title + ": " + message);
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}
}
