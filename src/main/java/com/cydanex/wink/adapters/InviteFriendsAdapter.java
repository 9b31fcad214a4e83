/*
 * Lists friends to invite, with a name filter, and each row tap opens one of two confirmation
 * dialogs: friends for whom isWinker is true get an invitation sent through the server, and the
 * rest get a feed dialog that posts an invitation to their wall. Rows are read from filteredList,
 * which the filter replaces, while originalList keeps every friend. remove takes a user out of
 * both lists, so a successful invite drops the row whether or not a filter is active.
 * WinkAdapter.getView calls createViewFromResource and then setViewListeners for each row.
 */
package com.cydanex.wink.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.Utils;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsAdapter extends WinkAdapter<User>{
	
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private Filter filter;
	/**
	 * The same list object that was passed to the constructor and to the superclass. Removing from
	 * it therefore also changes the caller's list.
	 */
	private LinkedList<User> originalList;
	/**
	 * The rows on screen. It starts as a copy of all friends. After an empty query it becomes
	 * originalList itself, because performFiltering returns that object.
	 */
	private LinkedList<User> filteredList;
	
	/**
	 * Reassigned for each row that is bound, so it only holds meaning inside
	 * createViewFromResource.
	 */
	private ViewHolder holder;
	static class ViewHolder {
		TextView name;
		ProfilePictureView profilePicture;
	}

	public InviteFriendsAdapter(Context context, int textViewResourceId,
			LinkedList<User> friends) {
		super(context, textViewResourceId, friends);
		originalList = friends;
		filteredList = new LinkedList<User>(friends);
	}

	@Override
	protected View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		// Reads filteredList instead of getItem, because filtering replaces filteredList and
		// leaves the superclass list unchanged.
		User friend = filteredList.get(position);

		// Only fresh rows are inflated and get a tagged holder. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.friendName);
			holder.profilePicture = (ProfilePictureView) view
					.findViewById(R.id.profilePic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(friend.forceFullName());
		holder.profilePicture.setProfileId(friend.getUid());

		return view;
	}

	@Override
	protected void setViewListeners(View view, int position) {
		// The friend is captured each time the row is bound, and the listener is set again then,
		// so a recycled row acts on the friend at its new position.
		final User friend =filteredList.get(position);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(friend.isWinker()){
					Utils.displayDialog(inviteDialog(friend));
				}else{
					Utils.displayDialog(postDialog(friend));
				}
			}
		});
	}
	
	/**
	 * Returns the filter that will filter the items of the ListView.
	 */
	@Override
	public Filter getFilter(){
		// Lazy creation means one FriendsFilter serves every call.
		if(filter == null){
			filter = new FriendsFilter();
		}
		return filter;
	}
	
	private class FriendsFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Both the query and each name are lowercased, so the match ignores case. For example,
			// "ann" matches "Joanne Smith".
			String filterString = constraint.toString().toLowerCase();
		     
		    // An empty query restores the full list instead of matching everything one by one.
		    if(filterString == null || filterString.length() == 0) {
		    	results.values = originalList;
		        results.count = originalList.size();
		    }
		    else {
		    	LinkedList<User> filteredItems = new LinkedList<User>();
		    	for(User friend: originalList){
		    		String name = friend.forceFullName().toLowerCase();
		            if(name.contains(filterString)){
		            	filteredItems.add(friend);
		            }
		        }
		        results.values = filteredItems;
		        results.count = filteredItems.size();
		    }
		    return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping the list and then notifying makes getCount and createViewFromResource use
			// the new results.
			filteredList = (LinkedList<User>) results.values;
			notifyDataSetChanged();
		}
	}
	
	private AlertDialog.Builder postDialog(final User friend){
		/*
		 * Preparing strings
		 */
		
		String pronoun = "him";
		// Picks the pronoun for the message from isFemale.
		if(friend.isFemale()){
			pronoun = "her";
		}
		
		/*
		 * Creating dialog
		 */
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		// The adapter is captured so the dialog listener can pass it on to postOnWall.
		final WinkAdapter<User> adapter = this;
		
		dialog.setTitle("Invite friend");
		dialog.setMessage(friend.getFirstName()+" hasn't started winking. Let's tell "+
				pronoun+" about Wink so you can be friends!");
		dialog.setPositiveButton("Send invitation", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postOnWall(adapter,friend);
			}
		});
		dialog.setNegativeButton("Cancel", null);
		
		return dialog;
	}
	
	private void postOnWall(final WinkAdapter<User> adapter,final User friend){
		Bundle parameters = new Bundle();
    	// "to" sets the friend's uid as the recipient of the feed story. The other keys fill in
    	// its picture, link and text.
    	parameters.putString("to", friend.getUid());
    	parameters.putString("picture", "http://images.example/img/logo.png");
    	parameters.putString("link","http://www.app.example");
    	parameters.putString("name", "I'm inviting you to use Wink!");
    	parameters.putString("caption", " ");
    	parameters.putString("description","Wink is the ultimate non-verbal communication system to meet people. Join Wink now!");
    
    	// The dialog is built on the active session and shown right away. The result arrives in
    	// onComplete.
    	WebDialog feedDialog = (
    			new WebDialog.FeedDialogBuilder(MainActivity.getInstance(),
    				Session.getActiveSession(),
    				parameters)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

        	@Override
        	public void onComplete(Bundle values,FacebookException error) {
        		// Success needs both a null error and a post_id. With no error but no post_id,
        		// nothing happens and no toast is shown.
        		if (error == null) {
        			final String postId = values.getString("post_id");
        			if (postId != null) {
        				// Removing the friend from both lists and notifying drops the invited
        				// friend from the list.
        				adapter.remove(friend);
        				adapter.notifyDataSetChanged();
        				Toast.makeText(MainActivity.getInstance(),"Invitation sent!", Toast.LENGTH_SHORT).show();
        			} 
        		} else if (error instanceof FacebookOperationCanceledException) {
        			Toast.makeText(MainActivity.getInstance(),"Cancelled", Toast.LENGTH_SHORT).show();
        		} else {
        			Toast.makeText(MainActivity.getInstance(),"Error. Please try again.", Toast.LENGTH_SHORT).show();
            	}
        	}

    	}).build();
    	feedDialog.show();
	}

	private AlertDialog.Builder inviteDialog(final User friend){
		/*
		 * Preparing strings
		 */
		
		String pronoun = "him";
		if(friend.isFemale()){
			pronoun = "her";
		}
		
		/*
		 * Creating dialog
		 */
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		final WinkAdapter<User> adapter = this;
		
		dialog.setTitle("Invite friend");
		dialog.setMessage(friend.getFirstName()+" is winking! Do you want to invite "+
				pronoun+" to join your friend's list?");
		dialog.setPositiveButton("Invite", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inviteFriend(friend,adapter);
			}
		});
		dialog.setNegativeButton("Cancel", null);
		
		return dialog;
	}
	
	public void inviteFriend(final User friend, final WinkAdapter<User> adapter){
		Bundle postData = new Bundle();
		postData.putString("friend_id", friend.getUid());
		
		ServerCommunicator.inviteFriend(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject json) throws JSONException {
				// Only the value "1" for "friend_invited" counts as success; any other value shows
				// the error toast. getString throws JSONException if the key is missing.
				if(json.getString("friend_invited").equals("1")){
					adapter.remove(friend);
					adapter.notifyDataSetChanged();
					Toast.makeText(MainActivity.getInstance(),
							"An invitation was sent to "+friend.getFirstName()+"!",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MainActivity.getInstance(),
							"An error ocurred when trying to invite "+friend.getFirstName(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
    public void remove(User user){
		// This replaces ArrayAdapter.remove without calling it. The user is removed from
		// originalList, which is also the superclass list, and from filteredList. If both are the
		// same object, the second remove finds nothing.
		originalList.remove(user);
		filteredList.remove(user);
	}
	
	@Override
    public int getCount(){
    	// The count follows the filtered rows, so the ListView never asks for positions beyond
    	// filteredList.
    	return filteredList.size();
    }

}
