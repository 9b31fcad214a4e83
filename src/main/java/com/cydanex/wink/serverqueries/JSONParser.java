/*
 * Sends form-encoded POST requests and parses the reply body as JSON. Network errors, non-200
 * replies and malformed JSON all reach the caller as IOException, so callers handle a single
 * failure type. post builds the body, sends it and reads the whole reply. The two public methods
 * differ only in whether they expect an object or an array.
 */
package com.cydanex.wink.serverqueries;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs form data to the server and reads its JSON answer.
 */
public class JSONParser {

	public static JSONObject getJSONFromUrl(String url, List<NameValuePair> params) throws IOException {
		try {
			return new JSONObject(post(url, params));
		} catch (JSONException e) {
			// A reply that is not a JSON object, such as a bare array, therefore fails as an
			// IOException as well.
			throw new IOException(e);
		}
	}

	/** The server answers a bare array; it is handed on as {"_result": array}. */
	public static JSONObject getJSONArrayFromUrl(String url, List<NameValuePair> params) throws IOException {
		try {
			return new JSONObject().put("_result", new JSONArray(post(url, params)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String post(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			// The separator goes only between pairs, so names a and b give "a=1&b=2" with no
			// leading ampersand.
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			// A null value still sends the pair as "name=" with an empty value instead of dropping
			// it.
			if (pair.getValue() != null) form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is an error, other 2xx codes included, and the body is
			// then never read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Collects the full body before decoding it. A multi-byte UTF-8 character split across
			// two 4096-byte reads still decodes correctly.
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when writing, the status check or reading throws.
			connection.disconnect();
		}
	}
}
