/*
 * Stand-in for the Facebook Android SDK 4.x's GraphRequest: answers the path "me" for a token that a
 * stand-in login handed out, with the stand-in user's id and name (the "fields" parameter chooses
 * among id and name). Other paths, a missing or unknown token answer a Graph error. Callbacks run on
 * the main looper; nothing goes over the network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.internal.StandInFacebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters = new Bundle();
	private Callback callback;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Runs the batch's requests in turn on the main looper and hands each answer to its callback. */
	public static void executeBatchAsync(final GraphRequestBatch batch) {
		// Returns nothing here, unlike the SDK, which returns a GraphRequestAsyncTask and sends
		// the requests over the network.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (GraphRequest request : batch.getRequests()) {
					GraphResponse response = request.answer();
					Log.i(StandInFacebook.TAG, "graph " + request.graphPath + " -> " + response);
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return error(400, 2500, "An active access token must be used to query information about the current user.");
		}
		String[] user = StandInFacebook.userForToken(accessToken.getToken());
		if (user == null) {
			return error(400, 190, "Invalid OAuth access token.");
		}
		String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
		if (!path.equals("me") && !path.equals(user[0])) {
			return error(404, 803, "(#803) Some of the aliases you requested do not exist: " + graphPath);
		}
		String fields = parameters.getString("fields");
		try {
			JSONObject json = new JSONObject();
			if (fields == null || fields.trim().length() == 0) {
				json.put("name", user[1]);
			} else {
				for (String field : fields.split(",")) {
					field = field.trim();
					if (field.equals("name")) {
						json.put("name", user[1]);
					} else if (!field.equals("id") && field.length() > 0) {
						return error(400, 100, "(#100) Tried accessing nonexisting field (" + field + ")");
					}
				}
			}
			json.put("id", user[0]);
			return new GraphResponse(json, null);
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
	}

	private static GraphResponse error(int status, int code, String message) {
		return new GraphResponse(null, new FacebookRequestError(status, code, "OAuthException", message));
	}
}
