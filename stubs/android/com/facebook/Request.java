package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Request: sends a call to the graph at the facebook.graph setting,
 * with the params and the session's token, on an AsyncTask, and calls back on the main thread.
 */
public class Request {
	public interface Callback {
		public void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle params;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.params = params;
		this.method = method;
		this.callback = callback;
	}

	public static void executeBatchAsync(final Request... requests) {
		new AsyncTask<Void, Void, Response[]>() {
			@Override
			protected Response[] doInBackground(Void... none) {
				Response[] responses = new Response[requests.length];
				for (int i = 0; i < requests.length; i++)
					responses[i] = new Response(requests[i].send());
				return responses;
			}

			@Override
			protected void onPostExecute(Response[] responses) {
				for (int i = 0; i < requests.length; i++)
					requests[i].callback.onCompleted(responses[i]);
			}
		}.execute();
	}

	/**
	 * GET puts the params in the URL, POST in the body. Returns null when the call fails: no
	 * session or token, no connection, an HTTP error, an answer that is not JSON, or an error object.
	 */
	private GraphObject send() {
		try {
			StringBuilder query = new StringBuilder("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			for (String key : params.keySet())
				query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
			String url = System.getProperty("facebook.graph", "http://graph.facebook.com") + graphPath;
			HttpURLConnection connection;
			if (method == HttpMethod.GET) {
				connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
			}
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				final JSONObject json = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
				if (json.has("error")) return null;
				return new GraphObject() {
					@Override
					public JSONObject getInnerJSONObject() {
						return json;
					}
				};
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
