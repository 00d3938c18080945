package com.taltevel.helper;

/**
 * Callbacks the bridges (PluginInterface, UnityPluginInterface) hand to PlatformState.
 */
public class Listener {

	/**
	 * Init result; also carries the logout and switch-account events that arrive after init.
	 */
	public interface InitListener {
		void onInitSuccess(String result);

		/**
		 * No reason is passed, unlike onSwitchAccountFailed, which gets a code.
		 */
		void onInitFailed();

		void onLogoutSuccess();

		void onSwitchAccountSuccess(String result);

		void onSwitchAccountFailed(int code);
	}

	public interface LoginListener {
		void onLoginSuccess(String result);

		/** Lower-case "l" in "login" is part of the API. */
		void onloginFailed(int code);

		void onLoginCancel();
	}

	/**
	 * Logout is reported through InitListener.onLogoutSuccess; this type only marks the
	 * parameter of TALTEVELLogout.
	 */
	public interface LogoutListener {
	}

	public interface PayListener {
		void onPaySuccess(String result);

		/**
		 * Carries no code, unlike onloginFailed.
		 */
		void onPayFailed();

		void onPayCancel();
	}

	public interface ExitListener {
		/**
		 * Exit has success and cancel only; there is no failure callback.
		 */
		void onExitSuccess();

		void onExitCancel();
	}
}
