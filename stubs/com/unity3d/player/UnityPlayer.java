/*
 * Stand-in for Unity's UnityPlayer (part of the Unity engine, not a library on any registry): there
 * is no Unity scene here. currentActivity is the Unity activity (set by UnityPlayerActivity.onCreate);
 * UnitySendMessage logs each message to the game and keeps it in `messages` so a run or a test can
 * read what the game received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	private static final String TAG = "StandIn.Unity";

	public static Activity currentActivity;

	/** Every message sent to the game, in order: {gameObject, method, message}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
