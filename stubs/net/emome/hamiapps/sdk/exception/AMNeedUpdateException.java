/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's AMNeedUpdateException (not served by Maven
 * Central): the installed Hami Apps store app is too old.
 */
package net.emome.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMNeedUpdateException(String message) {
		super(message);
	}
}
