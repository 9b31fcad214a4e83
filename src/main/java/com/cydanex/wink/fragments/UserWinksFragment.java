/*
 * Lists the winks exchanged with one user below a header holding that user's mini profile,
 * Facebook state and rewink button. On start, cached winks from DataHolder are shown at once;
 * then, if the fragment is visible, the server is asked for the conversation. Each reply item
 * becomes a Wink, and the new list replaces the adapter and is cached under the user's plate. The
 * mutual friend count comes from an FQL query whose response arrives in handle and reaches the
 * header text through a static Handler. The user, that text view and the latest fragment instance
 * are static and shared by every instance, so setUser must run before onStart.
 */
package com.cydanex.wink.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.wink.DataHolder;
import com.cydanex.wink.OnElementSelectedListener;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.UsersList;
import com.cydanex.wink.Utils;
import com.cydanex.wink.Wink;
import com.cydanex.wink.adapters.UserWinksAdapter;
import com.cydanex.wink.serverqueries.FQLQuery;
import com.cydanex.wink.serverqueries.QueryResponseHandler;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWinksFragment extends ListFragment implements QueryResponseHandler{
	/**
	 * Static, so setUser on any instance changes the user that every instance and the handler
	 * read.
	 */
	static private User user;
	private UserWinksAdapter adapter;
	private OnElementSelectedListener callback;

	private static TextView textCommonFriends;
	private static UserWinksFragment fragment;
	/**
	 * The message carries no data: the handler reads the count from the static user and writes it
	 * only while the latest fragment is visible.
	 */
	private static Handler commonFriendsHandler = new Handler(){
		public void handleMessage(Message msg){
			if(fragment.isVisible()){
				textCommonFriends.setText(""+user.getMutualFriends());
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Records the newest instance for the handler's visibility check.
		fragment = this;
	}
	
	public void setUser(User selectedUser){
		user = selectedUser;
	}
	
	public void onStart(){
		super.onStart();
		// Cached winks are shown at once so the list has content while the request runs; a list
		// kept from the last start already has its header and adapter.
		if(DataHolder.getUserWinks(user.getCarPlate()) != null && getListView().getHeaderViewsCount() == 0){
			initListView();
			setAdapter(DataHolder.getUserWinks(user.getCarPlate()));
		}
		if(this.isVisible()){
			getWinkConversation();
		}
	}
	
	private void getWinkConversation(){
		Bundle postData = new Bundle();
		postData.putString("plate_num", user.getCarPlate());
		ServerCommunicator.getWinkConversation(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject result) throws JSONException {
				// Each element of "_result" must hold winkid, role, date and face, or
				// getWinkFromJSON throws and the remaining items are not added.
				JSONArray winks = result.getJSONArray("_result");
				LinkedList<Wink> winkList = new LinkedList<Wink>();
				for(int i = 0; i < winks.length(); i++){
					JSONObject jsonWink = winks.getJSONObject(i);
					Wink wink = getWinkFromJSON(jsonWink);
					winkList.add(wink);
				}
				// When the shared users list finishes setting names, refreshList redraws whatever
				// adapter is current; if none exists yet, nothing happens.
				Utils.getUsersList().setNames(new UsersList.OnNamesSetCallback(){
					@Override
					public void onCompleted() {
						refreshList();
					}
				});
				// A reply that arrives after the fragment is hidden or removed is dropped and not
				// cached.
				if(UserWinksFragment.this.isVisible()){
					populateList(winkList);
				}
			}
		});
	}
	
	private void setFriendsInCommon(){
		FQLQuery friendsQuery = new FQLQuery();
		// Selects one empty column per friend of this uid who is also a friend of the logged-in
		// user, so handle only needs the row count.
		friendsQuery.query("SELECT '' FROM friend WHERE uid1 = '"+user.getUid()+"' AND uid2 IN (SELECT uid2 FROM friend WHERE uid1=me())", this);
	}

	@Override
	public void handle(String response) {
		try {
			JSONArray result = new JSONArray(response);
			// A response of three array entries gives a count of 3, stored on the user before the
			// handler is signalled.
			int friendsInCommon = result.length();
			user.setMutualFriends(friendsInCommon);
			Message msg = Message.obtain();
			msg.setTarget(commonFriendsHandler);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void initListView(){
		ListView list = getListView();
	    list.setFadingEdgeLength(0);
	    list.setCacheColorHint(Color.TRANSPARENT);
	    list.setSelector(R.color.transparent);
	    list.setDivider(null);
	    // Overscroll control exists from Gingerbread on; the SuppressLint annotation quiets lint
	    // about this guarded call.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
	    	list.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    }
	    setListHeader(list);
	    setMiniProfile(list);
	}
	
	public void onDestroyView(){
		super.onDestroyView();
		setListAdapter(null);
	}
	
	private void setAdapter(LinkedList<Wink> winkList){
		adapter = new UserWinksAdapter(getActivity(), R.layout.user_winks, winkList);
		// Header clicks are routed to the listener the adapter supplies; until setAdapter first
		// runs, callback is null.
		callback = adapter.getCallback();
		// Caching under the plate lets the next onStart show this list before the server replies.
		DataHolder.setUserWinks(user.getCarPlate(), winkList);
		setListAdapter(adapter);
	}
	
	private void setMiniProfile(View list){
		String carPlate = user.getCarPlate().startsWith("_anon") ? "NO CAR" : user.getCarPlate();
		setProfilePic(list.findViewById(R.id.profilePic));
		((TextView) list.findViewById(R.id.userName)).setText(user.getIdentifier(true));
		((TextView) list.findViewById(R.id.userLocation)).setText(user.getLocation());
		((TextView) list.findViewById(R.id.carPlateNum)).setText(carPlate);
		textCommonFriends = (TextView) list.findViewById(R.id.friendsInCommon);
		// A uid of "0" skips the FQL query and clears the friends-in-common icon.
		if(!user.getUid().equals("0")){
			setFriendsInCommon();
		}else{
			list.findViewById(R.id.friendsInCommonPic).setBackgroundResource(0);
		}
		View facebook = list.findViewById(R.id.facebookAvailable);
		// Access 1 shows the inactive image and 2 the active one; any other value leaves the
		// layout's default background.
		if(user.getAccess() == 1){
			facebook.setBackgroundResource(R.drawable.face_button_inactivo);
		}else if(user.getAccess() == 2){
			facebook.setBackgroundResource(R.drawable.face_button);
		}
	}
	
	private void setProfilePic(View view){
		if(user.getPicture() != null){
			view.setBackgroundDrawable(
				user.getPicture()
			);
		}
	}
	
	private void setListHeader(ListView list){
		ViewGroup listHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.user_mini_profile, null);
		setHeaderListener(listHeader);
		setRewinkListener(listHeader);
		list.addHeaderView(listHeader);
	}
	
	private void setRewinkListener(ViewGroup listHeader){
		listHeader.findViewById(R.id.button_rewink).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callback.onRewink(user);
			}
		});
	}
	
	private void setHeaderListener(ViewGroup listHeader){
		listHeader.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callback.onProfileSelected(user);
			}
		});
	}
	
	public void populateList(LinkedList<Wink> winkList){
		// The header is added only when no adapter exists yet, so repeated replies don't stack
		// extra headers; each call still builds a fresh adapter.
		if(adapter == null){
			initListView();
		}
		setAdapter(winkList);
	}

	public Wink getWinkFromJSON(JSONObject winkJSON) throws JSONException{
		String winkId = winkJSON.getString("winkid");
		String role = winkJSON.getString("role");
		String timestamp = winkJSON.getString("date");
		// face arrives as a string; a non-numeric value throws NumberFormatException, which is not
		// a JSONException.
		int faceWink = Integer.parseInt(winkJSON.getString("face"));
		return new Wink(user, winkId, role, timestamp, faceWink);
	}

	/**
	 * Builds the same plate_num parameter that getWinkConversation posts, as a name-value list.
	 */
	public ArrayList<NameValuePair> getParams(){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("plate_num",user.getCarPlate()));
		return params;
	}
	
	public void refreshList(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
}
