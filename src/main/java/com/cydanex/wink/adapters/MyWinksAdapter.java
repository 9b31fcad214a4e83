/*
 * Shows one row per wink conversation and adds delete buttons while editing is on, which the
 * EditButtonCallback methods switch. Tapping a row passes the wink's user to
 * mCallback.onWinkSelected. Confirming a delete posts the user's car plate to the server and
 * removes the wink from this adapter and from DataHolder's list at once. When the list becomes
 * empty, the current MyWinksFragment is told to show its empty state. The set* helpers read the
 * shared holder field, so they only work after createViewFromResource has assigned it for the row.
 */
package com.cydanex.wink.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.wink.DataHolder;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.Utils;
import com.cydanex.wink.Wink;
import com.cydanex.wink.customviews.HeightAdjustedFrame;
import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.images.ImageManager;
import com.cydanex.wink.menu.EditButtonCallback;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWinksAdapter extends WinkAdapter<Wink> implements EditButtonCallback {
	
	/**
	 * Read on every bind by setDeleteButton. It only changes through beginEdition and endEdition,
	 * which both rebind the rows.
	 */
	private boolean editing;
	
	public MyWinksAdapter(Context context, int textViewResourceId, LinkedList<Wink> objects) {
		super(context, textViewResourceId, objects);
		editing = false;
	}

	@Override
	protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource){
		View view;

		Wink wink = getItem(position);
		
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.deleteButton = (ViewGroup) view.findViewById(R.id.deleteButton);
			holder.bubble = view.findViewById(R.id.globo);
			holder.emoticon = view.findViewById(R.id.emoticon);
			holder.nameLeft = (TextView) view.findViewById(R.id.firstLine);
			holder.dateLeft = (TextView) view.findViewById(R.id.secondLine);
			holder.nameRight = (TextView) view.findViewById(R.id.thirdLine);
			holder.dateRight = (TextView) view.findViewById(R.id.fourthLine);
			holder.profilePicture = view.findViewById(R.id.profilePic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Most of these helpers use the holder field rather than their view argument, so they must
		// run after holder is set above.
		setDeleteButton(holder.deleteButton, wink);
		setBackground(view, wink);
        setWinkIcon(view, wink);
        setTexts(view, wink);
        setBubble(view, wink);
        setPicture(view, wink.getUser());
        
		return view;
	}
	
	private void setPicture(View view, User user){
		// A uid of "0" gets the bundled sample picture instead of one from ImageManager.
		if(user.getUid().equals("0")){
			holder.profilePicture.setBackgroundResource(R.drawable.profile_pic_sample);
		}else{
			ImageManager.setProfilePicture(holder.profilePicture,user,false);
		}
	}
	
	private void setDeleteButton(ViewGroup layout, Wink wink){
		// Clearing first keeps a recycled row from showing a delete button left over from an
		// earlier edit mode.
		layout.removeAllViews();
		
		if(editing){
			HeightAdjustedFrame delete = new HeightAdjustedFrame(getContext());
			delete.setBackgroundResource(R.drawable.button_delete);
			setDeleteListener(delete,wink);
			layout.addView(delete);
		}
	}
	
	private void setDeleteListener(View deleteButton,final Wink conversation){
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Utils.displayDialog(deleteConversationDialog(conversation));
			}
		});
	}
	
	private void setBackground(View view,Wink wink){
		// The unread background is used only when the wink is unread and its role is not
		// "receiver".
		if(!(wink.isRead()) && !(wink.getRole().equals("receiver"))){
			view.setBackgroundResource(R.drawable.background_mywinks_unread);
		}else{
			view.setBackgroundResource(R.drawable.background_mywinks);
		}
	}
	
	private void setBubble(View view, Wink wink){
		// A "sender" role gets the left bubble, and any other role gets the right one.
		if(wink.getRole().equals("sender")){
			holder.bubble.setBackgroundDrawable(ImageManager.getDrawable("lBubble"));
		}else{
			holder.bubble.setBackgroundDrawable(ImageManager.getDrawable("rBubble"));
		}
	}
	
	private void setTexts(View view, Wink wink){
			// The user's identifier and date go on the left, and the right side is fixed as "Me"
			// with no date.
			holder.nameLeft.setText(wink.getUser().getIdentifier(false));
        	holder.dateLeft.setText(wink.getDate());
        	holder.nameRight.setText("Me");
        	holder.dateRight.setText("");
	}
	
	private void setWinkIcon(View view, Wink wink){
		// The drawable key joins "wink" and the face. For example, face 3 gives "wink3".
		holder.emoticon.setBackgroundDrawable(ImageManager.getDrawable("wink"+wink.getFace()));
	}
	
	/* Define ListView behaviour on element selection */
	@Override
	protected void setViewListeners(View view, final int position){
		setElementListener(view,position);
	}
	
	private void setElementListener(View view,final int position){
		// The user is captured at bind time, and the listener is replaced on each rebind.
		final User user = getItem(position).getUser();
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onWinkSelected(user);
			}
		});
	}
	
	private AlertDialog.Builder deleteConversationDialog(final Wink wink){
		/*
		 * Preparing strings
		 */
		
		final User user = wink.getUser();
		
		/*
		 * Defining builder properties
		 */
		
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(MainActivity.getInstance());
		final MyWinksAdapter adapter = this;
		deleteDialog.setTitle("Delete Wink");
		deleteDialog.setMessage("Do you want to delete all winks associated with "+user.getIdentifier(false)+"?");
		deleteDialog.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The server request is sent and the local removal follows at once, without
				// waiting for the reply.
				deleteConversation(user.getCarPlate());
				adapter.remove(wink);
				// The wink is also dropped from DataHolder's shared wink list, not only from this
				// adapter.
				DataHolder.getWinkList().remove(wink);
				adapter.notifyDataSetChanged();
				
			}
		});
		deleteDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return deleteDialog;
	}
	
	private void deleteConversation(String carPlate){
		Bundle postData = new Bundle();
		postData.putString("plate_num", carPlate);
		
		ServerCommunicator.deleteConversation(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject json) throws JSONException {
				json.getString("deleted").equals("1");
			}
		});
	}
	
	@Override
    public void remove(Wink wink){
		// super.remove removes the item from the list given to the constructor. getList returns
		// that same list unless setList replaced it.
		super.remove(wink);
		if(getList().isEmpty()){
			// Only a current fragment that is a MyWinksFragment is told to show its empty state.
			Fragment frag = MainActivity.getInstance().getCurrentFragment();
			if(frag instanceof MyWinksFragment){
				((MyWinksFragment)frag).setNoWinks();
			}
		}
	}
	
	
	/**************************************
	 * EditButtonCallback methods
	 **************************************/
	
	@Override
	public void beginEdition(){
		editing = true;
		// Notifying rebinds every visible row, so setDeleteButton adds the delete buttons.
		notifyDataSetChanged();
	}
	
	@Override
	public void endEdition(){
		editing = false;
		notifyDataSetChanged();
	}
	
	
	/**************************
	 * Keeps references to child views. 
	 * Avoides constant calls to "findViewById".
	 * Helps in scrolling performance.*/
	static class ViewHolder{
		View profilePicture;
		TextView nameLeft;
		TextView nameRight;
		TextView dateLeft;
		TextView dateRight;
		ViewGroup deleteButton;
		View bubble;
		View emoticon;
	}
	/**
	 * Shared by every bind. It points at the holder of whichever row was bound last.
	 */
	private ViewHolder holder;
		
		
}
