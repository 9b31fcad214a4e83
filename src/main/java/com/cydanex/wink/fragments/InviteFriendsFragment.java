/*
 * Invite screen that lists the user's Facebook friends with a text filter. While it is visible at
 * start, it runs an FQL query for the friends' ids, names, first names and sex. handle passes the
 * response string to the server, whose reply marks which friends already use the app, and the
 * parsed users replace the list adapter. A Facebook UiLifecycleHelper is created in onCreate and
 * receives each lifecycle call and activity result, and destroying the fragment also hides the
 * keyboard.
 */
package com.cydanex.wink.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.UsersList;
import com.cydanex.wink.Utils;
import com.cydanex.wink.adapters.InviteFriendsAdapter;
import com.cydanex.wink.serverqueries.FQLQuery;
import com.cydanex.wink.serverqueries.QueryResponseHandler;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsFragment extends ListFragment implements QueryResponseHandler {

	private InviteFriendsAdapter adapter;

	/**
	 * Created in onCreate, so onResume, onPause, onDestroy and onActivityResult depend on onCreate
	 * having run first.
	 */
	private UiLifecycleHelper uiHelper;

	private void setUiHelper() {
		uiHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
			// The status callback does nothing, so session changes are not acted on here.
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUiHelper();
	    uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		 super.onStart();
		 // Skips the query when the fragment is not visible; handle and the server reply check
		 // visibility again, because each can arrive after the fragment has left the screen.
		 if (isVisible()) {
			 (new FQLQuery()).query(
					 "SELECT uid, name, first_name, sex FROM user WHERE uid IN " +
						"(SELECT uid2 FROM friend WHERE uid1=me()) " + 
					 "ORDER BY name ASC", this);
		 }
	 }

	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Hide keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard, which the filter field may have opened, using the fragment
		// container's window token.
		imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.fragmentContainer).getWindowToken(), 0);
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		setListAdapter(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handle(final String response) {
		// Takes the response string and, only while visible, sends it unchanged to the server as
		// the friends field.
		if (isVisible())
			getFriendsToInvite(response);
	}
	
	private void getFriendsToInvite(final String response) {
		Bundle postData = new Bundle();
		postData.putString("friends", response);
		final Fragment fragment = this;
		ServerCommunicator.getFriendsToInvite(postData, new PostCallback() {
			public void onPostResponse(JSONObject response) throws JSONException {
				JSONArray jarray = response.getJSONArray("_result");
				LinkedList<User> friends = new LinkedList<User>();
				for (int i=0; i < jarray.length(); i++) {
					JSONObject jsonFriend = jarray.getJSONObject(i);
					friends.add(getUserFromJSON(jsonFriend));
				}
				// Parsed users are registered in the global list even if the fragment is no longer
				// visible; only the list update is skipped.
				if (fragment.isVisible())
					populateList(friends);
			}
		});
	}

	@SuppressLint("NewApi")
	public void populateList(final LinkedList<User> friends) {
		ListView list  = getListView();
		list.setFadingEdgeLength(0);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSelector(R.color.transparent);
		list.setDivider(null);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		
		// A repeated populate keeps the existing header and filter and only replaces the adapter.
		if (list.getHeaderViewsCount() == 0)
			setListHeader(list);
		adapter = new InviteFriendsAdapter(getActivity(),R.layout.friends_toinvite, friends);
		setListAdapter(adapter);
	}
	
	private void setListHeader(ListView list) {
		LinearLayout listHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.friends_filter, null);
		setHeaderListener(listHeaderView);
		list.addHeaderView(listHeaderView);
	}
	
	private void setHeaderListener (LinearLayout headerView) {
		EditText filter = (EditText) headerView.findViewById(R.id.friendsFilter);
		filter.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Reads the adapter field on each edit, so filtering applies to the adapter set by
				// the latest populateList.
				adapter.getFilter().filter(s);				
			}
		}); 
	}
	
	/**
	 * Returns null if uid, name, first_name, winker or sex is missing; a winker value of "1" and a
	 * sex of "female" set the matching flags.
	 */
	public User getUserFromJSON(JSONObject json) {
		User user = null;
		try {
			String uid = json.getString("uid");
			String fullName = json.getString("name");
			String firstName = json.getString("first_name");
			boolean isWinker = json.getString("winker").equals("1");
			boolean isFemale = json.getString("sex").equals("female");
			user = setUser(uid, fullName, firstName, isWinker, isFemale);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	private User setUser(String uid, String fullName, String firstName,
			boolean isWinker, boolean isFemale) {

		// Existing users keep their stored names. The winker and female flags are only ever set
		// here, never cleared, so a later false does not undo an earlier true.
		UsersList uList = Utils.getUsersList();
		User user = uList.getUserById(uid);
		if (user == null) {
			user = new User(uid, fullName);
			user.setFirstName(firstName);
			uList.addUserById(uid, user);
		}
		if (isWinker) {
			user.setAsWinker();
		}
		if (isFemale) {
			user.setAsFemale();
		}

		return user;
	}
}
