package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphObject: a JSON object that the graph answered.
 */
public interface GraphObject {
	public JSONObject getInnerJSONObject();
}
