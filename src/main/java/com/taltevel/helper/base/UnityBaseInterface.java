package com.taltevel.helper.base;

import android.content.Intent;

import com.taltevel.helper.State;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Unity bridge (UnityPluginInterface). Unity calls the public TALTEVEL* entry points
 * with the name of the game object that receives the answers; the on*Finish helpers send each
 * answer as UnityPlayer.UnitySendMessage(gameObj, "&lt;helper name&gt;", json) with json
 * {"state":"SUCCESS|FAILED|CANCEL","result":result}.
 */
public abstract class UnityBaseInterface {

	/**
	 * Unity entry point for init; hands over to the channel's onInit.
	 */
	public void TALTEVELInit(String gameObj, String info) {
		Logger.i("TALTEVELInit gameObj:" + gameObj + " info:" + info);
		onInit(gameObj, info);
	}

	protected abstract void onInit(String gameObj, String info);

	public abstract void TALTEVELLogin(String gameObj, String ext);

	public abstract void TALTEVELLogout(String gameObj, String info);

	public abstract void TALTEVELPay(String gameObj, String serviceName, String userInfo,
			String productName, String productId, String ext);

	public abstract void TALTEVELExit(String gameObj);

	/**
	 * Unity reports a new role: data is the role JSON (keys of User), then createRole runs.
	 */
	public void TALTEVELCreateRole(String data) {
		// Shares BaseInterface.fillUser, so the Unity and Java bridges fill User in the same way.
		BaseInterface.fillUser(data);
		createRole();
	}

	/**
	 * Unity reports that a role entered the game: data is the role JSON, then enterGame runs.
	 */
	public void TALTEVELEnterGame(String data) {
		BaseInterface.fillUser(data);
		enterGame();
	}

	/**
	 * This channel has no user center, so the call is only logged.
	 */
	public void TALTEVELUserCenter(String params) {
		Logger.i("TALTEVELUserCenter: this channel has no user center, params:" + params);
	}

	/** Called after TALTEVELCreateRole has stored the role in User. */
	protected void createRole() {
		Logger.i("createRole:" + User.print());
	}

	/** Called after TALTEVELEnterGame has stored the role in User. */
	protected void enterGame() {
		Logger.i("enterGame:" + User.print());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/** Activity lifecycle forwards; a channel overrides the ones it needs. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	protected void onInitFinish(State state, String gameObj, String result) {
		// The method names must match the receiving Unity script's methods exactly; renaming one
		// side breaks delivery.
		sendToUnity(gameObj, "onInitFinish", state, result);
	}

	protected void onLoginFinish(State state, String gameObj, String result) {
		sendToUnity(gameObj, "onLoginFinish", state, result);
	}

	protected void onLogoutFinish(State state, String gameObj, String result) {
		sendToUnity(gameObj, "onLogoutFinish", state, result);
	}

	protected void onSwitchAccountFinish(State state, String gameObj, String result) {
		sendToUnity(gameObj, "onSwitchAccountFinish", state, result);
	}

	protected void onPayFinish(State state, String gameObj, String result) {
		sendToUnity(gameObj, "onPayFinish", state, result);
	}

	protected void onExitFinish(State state, String gameObj, String result) {
		sendToUnity(gameObj, "onExitFinish", state, result);
	}

	private void sendToUnity(String gameObj, String method, State state, String result) {
		JSONObject json = new JSONObject();
		try {
			// state must not be null; state.name() would throw NullPointerException outside the
			// catch.
			json.put("state", state.name());
			// A null result is sent as "" so Unity always finds a string under "result".
			json.put("result", result == null ? "" : result);
		} catch (JSONException e) {
			Logger.e(method + " could not build its message: " + e);
		}
		// Sent even if building failed, so Unity still gets an answer with whatever fields were
		// set.
		String message = json.toString();
		Logger.i(method + " -> " + gameObj + ": " + message);
		// Unity looks gameObj up by name. If no object in the scene has that name, nothing
		// receives the message.
		UnityPlayer.UnitySendMessage(gameObj, method, message);
	}
}
