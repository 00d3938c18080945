/* Stand-in for the Facebook Android SDK 4.x's GraphResponse: the JSON answer of a Graph request, or its error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	/** Null when the request failed. */
	public JSONObject getJSONObject() {
		return jsonObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
	}
}
