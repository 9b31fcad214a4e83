/*
 * Shows the winks exchanged with one user as chat rows. Winks with the "receiver" role sit on the
 * right labelled "Me", and all others sit on the left with the user's identifier. Binding a row
 * marks its wink as read. A long press opens a delete confirmation, which posts the wink id to the
 * server and removes the wink locally right away.
 */
package com.cydanex.wink.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.Utils;
import com.cydanex.wink.Wink;
import com.cydanex.wink.images.ImageManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWinksAdapter extends WinkAdapter<Wink> {

	public UserWinksAdapter(Context context, int textViewResourceId, LinkedList<Wink> winks) {
		super(context, textViewResourceId, winks);
		
	}

	@Override
	protected void setViewListeners(View view,final int position) {
		// Returning true consumes the long press, so no normal click follows it.
		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				// The item is looked up at press time, using the position captured at bind time.
				Utils.displayDialog(deleteWinkDialog(getItem(position)));
				return true;
			}
		});
	}

	@Override
	protected View createViewFromResource(int position, View convertView,ViewGroup parent, int resource){
		View view;
		Wink wink = getItem(position);
		
		// 1. Create a new view if there's no convertView
		if (convertView == null) {
			
			/*
			 * 1.1 Inflating the view
			 */
			view = mInflater.inflate(resource, parent, false);
			
			/*
			 * 1.2 Creating the ViewHolder and initializing its attributes.
			 */
			holder = new ViewHolder();
			holder.emoticon = (ImageView) view.findViewById(R.id.emoticon);
			holder.bubble = (ImageView) view.findViewById(R.id.globo);
			holder.nameLeft = (TextView) view.findViewById(R.id.userWinkFirstLine);
			holder.dateLeft = (TextView) view.findViewById(R.id.userWinkSecondLine);
			holder.nameRight = (TextView) view.findViewById(R.id.userWinkThirdLine);
			holder.dateRight = (TextView) view.findViewById(R.id.userWinkFourthLine);
			
			/*
			 * 1.3 Storing the holder in the view's tag
			 */
			view.setTag(holder);
		// 2. There is a convertView, just reuse it
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		/*
		 * 3. Updating the holder
		 */
		markAsRead(wink);
		setTexts(view, wink);
        setBubble(view, wink);
        setWinkIcon(view, wink);
		
		return view;
	}
	
	private AlertDialog.Builder deleteWinkDialog(final Wink wink){
		/*
		 * Defining builder properties
		 */
		
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(MainActivity.getInstance());
		final UserWinksAdapter adapter = this;
		deleteDialog.setTitle("Delete Wink");
		deleteDialog.setMessage("Do you want to delete this Wink?");
		deleteDialog.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent and the inherited ArrayAdapter.remove runs at once, without
				// waiting for the server reply.
				deleteWink(wink.getId());
				adapter.remove(wink);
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
	
	private void deleteWink(String winkId){
		Bundle postData = new Bundle();
		postData.putString("winkid", winkId);
		
		ServerCommunicator.deleteWink(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject json) throws JSONException {
				json.getString("deleted").equals("1");
			}
		});
	}
	
	private void markAsRead(Wink wink){
		wink.markAsRead();
	}
	
	private void setWinkIcon(View view, Wink wink){
		// The bitmap key joins "wink" and the face. For example, face 2 gives "wink2".
		holder.emoticon.setImageBitmap(ImageManager.getBitmap("wink"+wink.getFace()));
	}
	
	private void setBubble(View view, Wink wink){
		// A "receiver" role gets the right bubble, and any other role gets the left one.
		if(wink.getRole().equals("receiver")){
			holder.bubble.setImageBitmap(ImageManager.getBitmap("rBubble"));
		}else{
			holder.bubble.setImageBitmap(ImageManager.getBitmap("lBubble"));
		}
	}
	
	private void setTexts(View view, Wink wink){
		// The unused side is cleared, because a recycled row may still hold texts from a wink on
		// the other side.
		if(wink.getRole().equals("receiver")){
			holder.nameRight.setText("Me");
	        holder.dateRight.setText(wink.getDate());
	        holder.nameLeft.setText("");
	        holder.dateLeft.setText("");
		}else{
	        holder.nameLeft.setText(wink.getUser().getIdentifier(false));
	        holder.dateLeft.setText(wink.getDate());
	        holder.nameRight.setText("");
	        holder.dateRight.setText("");
		}
	}
	
	/**************************
	 * Keeps references to child views. 
	 * Avoides constant calls to "findViewById".
	 * Helps in scrolling performance.*/
	static class ViewHolder{
		TextView nameLeft;
		TextView nameRight;
		TextView dateLeft;
		TextView dateRight;
		ImageView bubble;
		ImageView emoticon;
	}
	/**
	 * Reassigned on each bind, and read by the helpers for the row being bound.
	 */
	private ViewHolder holder;

}
