/*
 * Sends authenticated requests to named endpoints of one server API and hands the parsed JSON
 * reply to a PostCallback. Each public method appends an endpoint name to the base URL and runs a
 * new PostTask. The task builds parameters from the stored user id and access token plus the
 * caller's Bundle, fetches on a background thread, and calls the callback on the main thread.
 * setUserId and setAccessToken should be called before any request, or both parameters carry null.
 */
package com.cydanex.wink.serverqueries;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cydanex.wink.PostCallback;
import com.cydanex.wink.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunicator {
	/**
	 * Read once at class load from the "wink.api" system property, falling back to the default.
	 * Endpoint names are appended directly, so the value must end with a slash.
	 */
	private static String apiURL = System.getProperty("wink.api", "https://service.example/index.php/api/");
	/**
	 * Static credentials shared by all tasks; a change reaches only tasks whose doInBackground has
	 * not yet built its parameters.
	 */
	private static String userId;
	private static String accessToken;
	
	public static void setAccessToken(String accessToken) { ServerCommunicator.accessToken = accessToken; }
	public static void setUserId(String userId) { ServerCommunicator.userId = userId; }
	
	public static void getCoins(PostCallback callback) {
		new PostTask(null, callback).execute(apiURL + "get_coins");
	}
	
	public static void addCoins(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "add_coins");
	}
	
	public static void checkRegistration(PostCallback callback) {
		new PostTask(null, callback).execute(apiURL + "validate_user");
	}

	public static void registerUser(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "register_user");
	}
	
	public static void changeCarPlate(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "change_platecode");
	}
	
	public static void checkPlate(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "check_plate");
	}
	
	public static void registerGCMId(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "set_gcm_regid");
	}
	
	public static void unregisterGCMId(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "unset_gcm_regid");
	}
	
	public static void sendWink(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "send_wink");
	}
	
	public static void getWinks(PostCallback callback) {
		// Passing true makes the task fetch through JSONParser.getJSONArrayFromUrl instead of
		// getJSONFromUrl.
		new PostTask(null, callback, true).execute(apiURL + "get_winks");
	}
	
	public static void getWinkConversation(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback, true).execute(apiURL + "get_conversation");
	}
	
	public static void deleteWink(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "delete_wink");
	}
	
	public static void deleteConversation(Bundle postData, PostCallback callback) {
		new PostTask(postData,callback).execute(apiURL+ "delete_conversation");
	}
	
	public static void getWinkPrice(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "get_wink_price");
	}
	
	public static void getFriendsToInvite(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback, true).execute(apiURL + "get_friends_to_invite");
	}
	
	public static void getWinkFriends(PostCallback callback) {
		new PostTask(null, callback, true).execute(apiURL + "get_wink_friends");
	}

	public static void inviteFriend(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "invite_friend");
	}
	
	public static void acceptInvitation(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "accept_invitation");
	}
	
	public static void declineInvitation(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "decline_invitation");
	}

	public static void deleteFriend(Bundle postData, PostCallback callback) {
		new PostTask(postData, callback).execute(apiURL + "delete_friend");
	}

	/**
	 * One-shot task: execute gets the full endpoint URL as its only used argument, and the JSON
	 * result or null goes to onPostExecute.
	 */
	static protected class PostTask extends AsyncTask<String, Integer, JSONObject> {
		protected PostCallback callback;
		protected Bundle postData;
		/**
		 * Picks the JSONParser method; the two-argument constructor sets it to false.
		 */
		private Boolean jsonArray;
		
		public PostTask(Bundle postData, PostCallback callback) {
			this(postData, callback, false);
		}
		
		public PostTask(Bundle postData, PostCallback callback, boolean jsonArray) {
			this.postData = postData;
			this.callback = callback;
			this.jsonArray = jsonArray;
		}
		
		@Override
		protected JSONObject doInBackground(String... url) {
			List<NameValuePair> params = getParams(postData);
			JSONObject json = null;
			try {
				if(jsonArray)
					json = JSONParser.getJSONArrayFromUrl(url[0], params);
				else
					json = JSONParser.getJSONFromUrl(url[0], params);
			} catch(IOException e) {
				// The error dialog is requested from the background thread, and json stays null,
				// so onPostExecute skips the callback.
				onNetworkError(e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			// A null reply never reaches the callback; a JSONException thrown by the callback
			// shows the network error dialog instead.
			if(response != null) {
				try {
					callback.onPostResponse(response);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyNetworkError();
				}
			}
		}
		
		/**
		 * Example: a Bundle holding plate gives uid, access_token, then plate. Bundle keys have no
		 * fixed order, and a Bundle key named uid is added as a second pair, not a replacement.
		 */
		private List<NameValuePair> getParams(Bundle formData)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
						
			params.add(new BasicNameValuePair("uid", userId));
			params.add(new BasicNameValuePair("access_token", accessToken));
			
			if(formData == null)
				return params;
						
			Set<String> keys = formData.keySet();
			
			for(String key : keys) {
				// getString gives null for a value that is not a String, so such an entry is added
				// with a null value.
				String value = formData.getString(key);
				params.add(new BasicNameValuePair(key, value));
			}

			return params;
		}
		
		protected void onNetworkError(IOException e) {
			e.printStackTrace();
			Utils.displayDialog(Utils.networkErrorDialog());
		}
	}
	
	/**
	 * Shows the same dialog the task uses when a request fails.
	 */
	public static void notifyNetworkError() {
		Utils.displayDialog(Utils.networkErrorDialog());
	}
}
