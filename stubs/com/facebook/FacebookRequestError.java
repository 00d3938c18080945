/* Stand-in for the Facebook Android SDK 4.x's FacebookRequestError: the error of a Graph request. */
package com.facebook;

public final class FacebookRequestError {

	private final int requestStatusCode;
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	public FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
		this.requestStatusCode = requestStatusCode;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: "
				+ errorType + ", errorMessage: " + errorMessage + "}";
	}
}
