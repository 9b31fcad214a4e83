package com.cydanex.wink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the server's answer to a ServerCommunicator call, on the main thread.
 */
public interface PostCallback {
	public void onPostResponse(JSONObject response) throws JSONException;
}
