/*
 * Stand-in for Unity's UnityPlayerActivity (part of the Unity engine): a plain Activity without a
 * Unity view; onCreate makes it UnityPlayer.currentActivity. The other lifecycle methods are
 * Activity's own (left protected).
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
