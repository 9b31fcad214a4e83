/*
 * Loads a user's profile picture by uid on a background thread. On the UI thread it stores the
 * picture on the user, as the big or the small picture, and makes it the view's background.
 */
package com.cydanex.wink.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.cydanex.wink.User;
import com.cydanex.wink.images.ImageManager;

/*
 * Async task for getting profile pictures and setting them as view background.
 */
public class GetPictureTask extends AsyncTask<String, Integer, Bitmap> {

	private User user;
	private View view;
	private boolean large;
	
	public GetPictureTask(User user, View view, boolean large) {
		this.user = user;
		this.view = view;
		this.large = large;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return ImageManager.getProfilePic(user.getUid(), large);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null bitmap leaves the user's picture and the view's background unchanged.
		if (result != null) {
			if (large) {
				user.setBigPicture(result);
				view.setBackgroundDrawable(user.getBigPicture());
			} else {
				user.setPicture(result);
				view.setBackgroundDrawable(user.getPicture());
			}
		}
	}
	
}
