/*
 * Friends screen that lists the user's friends with their wink counts, or shows an invite prompt
 * when there are none. On start it shows any friend list cached in DataHolder, then fetches the
 * list from the server. It turns each entry into a User shared through the global users list and
 * swaps the adapter. The menu's edit button is tied to the adapter whenever the list is non-empty,
 * and it is removed on pause, on destroy or for an empty list.
 */
package com.cydanex.wink.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydanex.wink.DataHolder;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.UsersList;
import com.cydanex.wink.Utils;
import com.cydanex.wink.adapters.FriendsAdapter;
import com.cydanex.wink.menu.WinkMenu;
import com.cydanex.wink.popups.PopUpManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends ListFragment {

	 private FriendsAdapter adapter;
	 /**
	  * The list view taken out by setNoFriends, kept so that setFriendsList can put it back; null
	  * until the empty view has been shown.
	  */
	 private View listView;
	 
	 @Override
	 public void onStart() {
		 super.onStart();
		 
		 // Shows the cached list at once, before the server reply arrives.
		 if (DataHolder.isFriendsListInitialized()) {
			 initListView();
			 setAdapter(DataHolder.getFriendList());
		 }
		 if (isVisible()) {
			 getWinkFriends();
		 }
		 PopUpManager.popUpLogic();
	 }

	private void getWinkFriends() {
		final Fragment fragment = this;
		ServerCommunicator.getWinkFriends(new PostCallback() {
			public void onPostResponse(JSONObject response) throws JSONException {
				JSONArray jarray = response.getJSONArray("_result");
				LinkedList<User> friends = new LinkedList<User>();
				for (int i=0; i < jarray.length(); i++) {
					JSONObject jsonFriend = jarray.getJSONObject(i);
					friends.add(getUserFromJSON(jsonFriend));
				}
				// The reply can arrive after the fragment has left the screen; the list is then
				// not updated, though new users are still registered in the global list.
				if (fragment.isVisible())
					populateList(friends);
			}
		});
	}
	
	public void onPause() {
		super.onPause();
		WinkMenu.unsetEditButton();
	}
	
	public void onResume() {
		super.onResume();
		// Restores the edit button that onPause removed, but only for a cached non-empty list.
		if (DataHolder.getFriendList() != null && DataHolder.getFriendList().size() > 0)
			WinkMenu.setEditButton(adapter);
	}
	
	private void setAdapter(final LinkedList<User> list) {
		adapter = new FriendsAdapter(getActivity(),R.layout.friends, list);
		// Caches the list so that the next start can show it before the server answers.
		DataHolder.setFriendList(list);
		setListAdapter(adapter);
		if (list.size() == 0) {
			setNoFriends();
		}
		else {
			// listView is set only after the empty view has replaced the list, so the list is put
			// back only in that case.
			if (listView != null)
				setFriendsList();
			WinkMenu.setEditButton(adapter);
		}
	}
	
	private void setFriendsList() {
		ViewGroup container = (ViewGroup) getView();
    	container.removeAllViews();
    	container.addView(listView);
	}
	
	public void setNoFriends() {
		ViewGroup container = (ViewGroup) getView();
		// Saves the list view only the first time, so repeated empty results keep the original
		// list rather than the empty view.
		if (listView == null)
			listView = container.getChildAt(0);
    	container.removeAllViews();
    	container.addView(((MainActivity) getActivity()).getViewFromResource(R.layout.nofriends));
		WinkMenu.unsetEditButton();
		setInviteButtonListener(getView().findViewById(R.id.buttonNoFriends));
	}
	
	private void setInviteButtonListener(View buttonNoFriends) {
		buttonNoFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).menuButtonPressed("invite_friends");
			}
		});
	}

	@SuppressLint("NewApi")
	private void initListView() {
		ListView list = getListView();
		list.setFadingEdgeLength(0);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSelector(R.color.transparent);
		list.setDivider(null);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
	}


	@SuppressLint("NewApi")
	public void populateList(final LinkedList<User> friends) {
		// Names are filled in asynchronously, and the callback refreshes whichever adapter is
		// current when it completes.
		Utils.getUsersList().setNames(new UsersList.OnNamesSetCallback() {
			public void onCompleted() {
				adapter.notifyDataSetChanged();
			}
		});
		// The first population styles the list view.
		if (adapter == null)
			initListView();
		
		setAdapter(friends);
		
	}
	
	/**
	 * Returns null if any of uid, location, platecode, winks or accepted is missing; an accepted
	 * value of "1" means an accepted friendship.
	 */
	public User getUserFromJSON(JSONObject json) {
		User friend = null;
		try {
			String uid = json.getString("uid");
			String location = json.getString("location");
			String carPlate = json.getString("platecode");
			int winks = json.getInt("winks");
			boolean acceptedAsFriend = json.getString("accepted").equals("1");
			friend = setUser(carPlate, location, uid, winks, acceptedAsFriend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friend;
	}
	
	private User setUser(String carPlate, String location, String uid,
			int winks, boolean acceptedAsFriend) {

		UsersList uList = Utils.getUsersList();
		// Reuses the shared User for this uid so that it carries the updated counts; only an
		// unknown id creates a new entry.
		User user = uList.getUserById(uid);
		if (user == null) {
			user = new User(carPlate, location, uid, 2);
			uList.addUserById(uid, user);
		}
		user.setWinks(winks);
		user.setFriendship(acceptedAsFriend);
		return user;
	}
	
	/** The list view kept by setNoFriends belongs to this view; a new view keeps its own. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	public void onDestroy() {
		super.onDestroy();
		WinkMenu.unsetEditButton();
	}
}
