package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook SDK's Response: the graph's answer to a Request.
 */
public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/** The answer, or null when the call failed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
