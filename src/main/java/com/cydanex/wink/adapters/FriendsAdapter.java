/*
 * Draws the friends list, where each accepted friend shows a rank, a medal and a wink count, and
 * each pending request shows accept and decline buttons. While editing, the rank digits are
 * replaced by delete buttons. Accept, decline and delete each post to the server, and the list is
 * changed only when the response reports success. After each change it calls notifyDataSetChanged
 * so the rows are drawn again.
 */
package com.cydanex.wink.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.Utils;
import com.cydanex.wink.customviews.HeightAdjustedFrame;
import com.cydanex.wink.fragments.FriendsFragment;
import com.cydanex.wink.images.ImageManager;
import com.cydanex.wink.menu.EditButtonCallback;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends WinkAdapter<User> implements EditButtonCallback {

	/**
	 * Set by beginEdition and cleared by endEdition. It decides whether accepted rows show rank
	 * digits or a delete button.
	 */
	private boolean editing = false;
	
	public FriendsAdapter(Context context, int textViewResourceId, LinkedList<User> friends) {
		super(context, textViewResourceId, friends);
	}

	/**
	 * Accepted friends use the given layout resource and pending requests use
	 * R.layout.friend_request. Only accepted rows get a rank and a medal. The rank is one-based,
	 * so position 0 is shown as "1".
	 */
	@Override
	protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		User user = getItem(position);
		View v;
		if (user.isAcceptedAsFriend()) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = mInflater.inflate(R.layout.friend_request, parent, false);
		}
		setTexts(v, user);
		if (user.isAcceptedAsFriend()) {
			LinearLayout number = (LinearLayout) v.findViewById(R.id.number);
			if (!editing) {
				setNumber(number, "" + (position + 1));	
			} else {
				setDeleteButton(number, user);
			}
			setMedal(v, position);
		}
		ImageManager.setProfilePicture(v.findViewById(R.id.profilePic), user, false);
		return v;
	}
	
	/**
	 * Clears the rank digits from the row's number slot and puts a single delete button in their
	 * place.
	 */
	private void setDeleteButton(LinearLayout layout, final User friend) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		layout.removeAllViews();
		HeightAdjustedFrame delete = new HeightAdjustedFrame(getContext());
		delete.setBackgroundResource(R.drawable.button_delete);
		setDeleteListener(delete, friend);
		layout.addView(delete, params);
	}
	
	/**
	 * A tap does not delete right away. It posts a confirmation dialog through
	 * Utils.displayDialog, and deleteFriend runs only on its Remove button.
	 */
	private void setDeleteListener(final View deleteButton, final User friend) {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.displayDialog(deleteFriendDialog(friend));
			}
		});
	}
	
	/**
	 * After the superclass removes the friend, an empty list makes the current FriendsFragment
	 * show its no-friends state. If another fragment is on screen, nothing more happens.
	 */
	@Override
	public void remove(User friend) {
		super.remove(friend);
		if (getList().isEmpty()) {
			Fragment frag = MainActivity.getInstance().getCurrentFragment();
			if (frag instanceof FriendsFragment) {
				((FriendsFragment) frag).setNoFriends();
			}
		}
	}
	
	/**
	 * A pending request shows the first name followed by " has invited you". An accepted friend
	 * shows the wink count with an "x" in front, for example "x12".
	 */
	private void setTexts(View v, User user) {
		TextView name = (TextView) v.findViewById(R.id.friendName);
		String strName = user.getFirstName();
		if (!user.isAcceptedAsFriend()) {
			strName += " has invited you";
		} else {
			TextView winks = (TextView) v.findViewById(R.id.friendWinks);
			winks.setText("x" + user.getWinks());
		}
		name.setText(strName);
	}
	
	/**
	 * The background is first made transparent, so ranks beyond third show no medal. Positions 0,
	 * 1 and 2 get the gold, plate and bronce drawables.
	 */
	private void setMedal(View v, int position) {
		View medal = v.findViewById(R.id.medal);
		medal.setBackgroundColor(Color.TRANSPARENT);
		if (position == 0) {
			medal.setBackgroundResource(R.drawable.medal_gold);
		} else if (position == 1) {
			medal.setBackgroundResource(R.drawable.medal_plate);
		} else if (position == 2) {
			medal.setBackgroundResource(R.drawable.medal_bronce);
		}
	}
	
	private void setNumber(LinearLayout layout, String number) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Context c = getContext();
		params.setMargins(0, 0, 0, 0);
		layout.removeAllViews();
		for (int i = 0; i < number.length(); i++) {
			HeightAdjustedFrame digit = new HeightAdjustedFrame(c);
			// Each character picks a drawable by name, so rank "12" uses "num1" and then "num2".
			// If no such drawable exists, getIdentifier returns 0 and the digit gets no
			// background.
			digit.setBackgroundResource(c.getResources().getIdentifier("num" + number.charAt(i), "drawable", c.getPackageName()));
			layout.addView(digit, params);
		}
	}
	
	/**
	 * Only pending requests get listeners. Their long-click listener is also cleared.
	 */
	@Override
	protected void setViewListeners(View view, int position) {
		final User friend = this.getItem(position);
		if (!friend.isAcceptedAsFriend()) {
			setAcceptListener(view.findViewById(R.id.acceptButton), friend);
			setDeclineListener(view.findViewById(R.id.declineButton), friend);
			view.setOnLongClickListener(null);
		}
	}
	
	private void setAcceptListener(View accept, final User friend) {
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptInvitation(friend);
			}
		});
	}
	
	private void setDeclineListener(View decline, final User friend) {
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				declineInvitation(friend);
			}
		});
	}

	/**
	 * When the response has "friend_added" equal to "1", the friend is moved to its ranked place
	 * and marked as accepted. If that key is missing, a JSONException is thrown out of the
	 * callback.
	 */
	private void acceptInvitation(final User friend) {
		Bundle postData = new Bundle();
		postData.putString("inviter_id", friend.getUid());
		ServerCommunicator.acceptInvitation(postData, new PostCallback() {
			@Override
			public void onPostResponse(JSONObject response) throws JSONException {
				if (response.getString("friend_added").equals("1")) {
					setInPosition(friend);
					notifyDataSetChanged();
					showToast("" + friend.getFirstName() + " was added to your friend's list!");
				} else {
					showToast("An error ocurred");
				}
			}
		});
	}
	
	/**
	 * When "invitation_declined" equals "1", the request is removed through remove, which may show
	 * the empty state.
	 */
	private void declineInvitation(final User friend) {
		Bundle postData = new Bundle();
		postData.putString("inviter_id", friend.getUid());
		ServerCommunicator.declineInvitation(postData, new PostCallback() {
			@Override
			public void onPostResponse(JSONObject response) throws JSONException {
				if (response.getString("invitation_declined").equals("1")) {
					remove(friend);
					notifyDataSetChanged();
					showToast("Invitation declined");
				} else {
					showToast("An unexpected error ocurred. Please try again.");
				}
			}
		});
	}
	
	/**
	 * When "friend_deleted" equals "1", the friend is removed through remove. Any other value only
	 * shows an error toast.
	 */
	private void deleteFriend(final User friend) {
		Bundle postData = new Bundle();
		postData.putString("friend_id", friend.getUid());
		ServerCommunicator.deleteFriend(postData, new PostCallback() {
			
			@Override
			public void onPostResponse(JSONObject response) throws JSONException {
				if (response.getString("friend_deleted").equals("1")) {
					remove(friend);
					notifyDataSetChanged();
					showToast("Friend removed");
				} else {
					showToast("An unexpected error ocurred. Please try again.");
				}
			}
		});
	}
	
	private void showToast(String text) {
		Toast.makeText(MainActivity.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	/** Moves the friend into the list, before the first friend with fewer winks. */
	private void setInPosition(User friend) {
		List<User> friends = getList();
		// Taken out of the list itself: the adapter's remove would show the empty state when the
		// only entry is accepted.
		friends.remove(friend);
		// Example: with wink counts [10, 5, 3] and a friend with 7, the loop stops at index 1 and
		// the list becomes [10, 7, 5, 3]. Friends with equal wink counts stay ahead of the new
		// one, and if nobody has fewer winks the friend is added at the end.
		int i;
		for (i = 0; i < friends.size(); i++) {
			if (friend.getWinks() > friends.get(i).getWinks()) {
				break;
			}
		}
		friends.add(i, friend);
		// The friend is marked as accepted only after the move, so the next redraw uses the
		// accepted layout.
		friend.setFriendship(true);
	}
	
	/**
	 * The Cancel button has no listener, so it only closes the dialog.
	 */
	private AlertDialog.Builder deleteFriendDialog(final User friend) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		dialog.setTitle("Remove friend");
		dialog.setMessage("Do you want to remove " + friend.getFirstName() + " from your friend's list?");
		dialog.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFriend(friend);
		    }
		});
		dialog.setNegativeButton("Cancel", null);
		return dialog;
	}

	/**
	 * Redraws all rows so that rank digits and delete buttons swap places.
	 */
	@Override
	public void beginEdition() {
		editing = true;
		notifyDataSetChanged();
	}

	@Override
	public void endEdition() {
		editing = false;
		notifyDataSetChanged();
	}
	
}
