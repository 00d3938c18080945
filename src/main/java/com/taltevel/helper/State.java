package com.taltevel.helper;

/**
 * Outcome of a bridge call, sent to Unity as its name ("SUCCESS", "FAILED" or "CANCEL") in the
 * "state" field of the on*Finish messages.
 */
public enum State {
	/**
	 * The constant names travel to Unity as text, so renaming one changes what the game receives.
	 */
	SUCCESS, FAILED, CANCEL
}
