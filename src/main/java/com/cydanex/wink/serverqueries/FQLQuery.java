/*
 * Runs an FQL query through the Graph API "/fql" endpoint with the active session and passes the
 * reply's "data" field, turned back into JSON text, to the caller's handler. The request is
 * started on the main activity's UI thread, and the callback reads "data" as an array first, then
 * as a single object.
 */
package com.cydanex.wink.serverqueries;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FQLQuery {
	public FQLQuery() {}
	
	public void query(final String FQLquery, final QueryResponseHandler handler) {
		Bundle params = new Bundle();
		params.putString("q", FQLquery);
		
		Session s = Session.getActiveSession();
		final Request request = new Request(s, "/fql", params, HttpMethod.GET, new Request.Callback() {
			
			@Override
			public void onCompleted(final Response response) {
				try {
					try {
						GraphObject graph = response.getGraphObject();
						// With no graph object, a network error dialog is shown and the handler is
						// not called.
						if (graph == null) {
							Utils.displayDialog(Utils.networkErrorDialog());
						} else {
							JSONArray jsonData = graph.getInnerJSONObject().getJSONArray("data");
							String strData = jsonData.toString();
							handler.handle(strData);
						}
					} catch(JSONException je) {
						// "data" is not an array, so read it as a single object
						JSONObject jsonData = response.getGraphObject().getInnerJSONObject().getJSONObject("data");
						String strData = jsonData.toString();
						handler.handle(strData);
					}
				} catch(JSONException e) {
					// If "data" is neither an array nor an object, the handler is never called.
					e.printStackTrace();
				}
			}
		});
		
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Request.executeBatchAsync(request);
			}
		});

		
	}
	
}
