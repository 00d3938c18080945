package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Java-game bridge (PluginInterface). The game calls the public TALTEVEL* entry
 * points and forwards its activity lifecycle; a channel implements the abstract methods.
 */
public abstract class BaseInterface {

	/**
	 * Game entry point for init; hands over to the channel's onInit.
	 */
	public void TALTEVELInit(Activity context, String ext, Listener.InitListener initListener) {
		Logger.i("TALTEVELInit ext:" + ext);
		// Logged here so every channel's init shows in the log, whatever onInit does.
		onInit(context, ext, initListener);
	}

	protected abstract void onInit(Activity context, String ext, Listener.InitListener initListener);

	public abstract void TALTEVELLogin(Activity context, String ext, Listener.LoginListener loginListener);

	public abstract void TALTEVELLogout(Activity context, String ext, Listener.LogoutListener logoutListener);

	public abstract void TALTEVELExit(Activity context, Listener.ExitListener exitListener);

	public abstract void TALTEVELPay(Activity context, String serviceName, String userInfo,
			String productName, String productId, String ext, Listener.PayListener payListener);

	/**
	 * The game reports a new role: data is the role JSON (see fillUser), then createRole runs.
	 */
	public void TALTEVELCreateRole(String data) {
		// fillUser runs first so that createRole already sees the new role. It never throws on bad
		// data, so createRole always runs.
		fillUser(data);
		createRole();
	}

	/**
	 * The game reports that a role entered the game: data is the role JSON, then enterGame runs.
	 */
	public void TALTEVELEnterGame(String data) {
		// Same order as TALTEVELCreateRole: User is filled before enterGame reads it.
		fillUser(data);
		enterGame();
	}

	/**
	 * This channel has no user center, so the call is only logged.
	 */
	public void TALTEVELUserCenter(Activity activity, String userInfo) {
		Logger.i("TALTEVELUserCenter: this channel has no user center, userInfo:" + userInfo);
	}

	/** Called after TALTEVELCreateRole has stored the role in User. */
	protected void createRole() {
		Logger.i("createRole:" + User.print());
	}

	/** Called after TALTEVELEnterGame has stored the role in User. */
	protected void enterGame() {
		Logger.i("enterGame:" + User.print());
	}

	/** Activity lifecycle forwards; a channel overrides the ones it needs. */
	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/**
	 * Copies the role fields of the game's JSON into User. A key that is absent keeps the current
	 * value; empty or malformed JSON changes nothing (and is logged).
	 */
	static void fillUser(String data) {
		// isEmpty covers null as well as "".
		if (TextUtils.isEmpty(data)) {
			Logger.w("role data is empty, User keeps its values");
			return;
		}
		try {
			// Only this constructor can throw. Because it runs before any field is set, User is
			// either fully updated or left alone, never half filled.
			JSONObject json = new JSONObject(data);
			// optString turns numbers into text, so a roleLevel of 12 is stored as "12".
			User.gameId = json.optString("gameId", User.gameId);
			User.userId = json.optString("userId", User.userId);
			User.roleId = json.optString("roleId", User.roleId);
			User.roleName = json.optString("roleName", User.roleName);
			User.roleLevel = json.optString("roleLevel", User.roleLevel);
			User.roleVip = json.optString("roleVip", User.roleVip);
			User.roleUnion = json.optString("roleUnion", User.roleUnion);
			User.roleBalance = json.optString("roleBalance", User.roleBalance);
			User.serverId = json.optString("serverId", User.serverId);
			User.serverName = json.optString("serverName", User.serverName);
			User.createRoleTime = json.optString("createRoleTime", User.createRoleTime);
		} catch (JSONException e) {
			Logger.e("role data is not JSON: " + data);
		}
	}
}
