/* Stand-in for the Facebook Android SDK 4.x's GraphRequestBatch: requests run together by GraphRequest.executeBatchAsync. */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {

	private final List<GraphRequest> requests;

	public GraphRequestBatch(GraphRequest... requests) {
		this.requests = new ArrayList<GraphRequest>(Arrays.asList(requests));
	}

	List<GraphRequest> getRequests() {
		return requests;
	}
}
