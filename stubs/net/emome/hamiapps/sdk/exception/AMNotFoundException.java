/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's AMNotFoundException (not served by Maven
 * Central): the Hami Apps store app is not installed.
 */
package net.emome.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMNotFoundException(String message) {
		super(message);
	}
}
