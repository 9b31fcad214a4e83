/*
 * Shows a given user's name, location, plate, mutual friend count and picture, plus a Facebook
 * button that opens that user's profile. setUser must be called before the fragment starts,
 * because onStart fills every view from that user. The button is wired only for users whose access
 * level is 2 or more. Releasing a touch on it launches the intent from launchFacebookProfile,
 * which prefers the Facebook app and falls back to the web profile.
 */
package com.cydanex.wink.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.images.ImageManager;

public class UserProfileFragment extends Fragment {
	private User user;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    return inflater.inflate(R.layout.user_profile, container, false);
	}
	
	public void setUser(User profile){
		user = profile;
	}
	
	public User getUser(){
		return user;
	}
	
	public void onStart(){
		super.onStart();
		setProfile();
		setFriendsInCommon();
		setProfilePicture();
		setFacebookButton();
	}
	
	public void setFriendsInCommon(){
		// Skips the update unless the fragment is visible, so a call while hidden or detached
		// leaves the text as it was.
		if(this.isVisible()){
			TextView view = (TextView) getView().findViewById(R.id.friendsInCommon);
			// Concatenating with "" turns the count into a String; passing the bare int to setText
			// would be read as a string resource id.
			view.setText(""+user.getMutualFriends());
		}
	}
	
	public void setProfilePicture(){
		View view = getView().findViewById(R.id.profilePic);
		ImageManager.setProfilePicture(view, user, true);
	}
	
	public void setFacebookButton(){
		final View faceButton = getView().findViewById(R.id.facebookButton);
		// Below access 2 the button shows the inactive image and gets no listener, so touches on
		// it do nothing.
		if(user.getAccess() < 2){
			faceButton.setBackgroundResource(R.drawable.face_button_inactivo);
		}else{
			faceButton.setBackgroundResource(R.drawable.face_button);
			setFacebookListener(faceButton);
		}
	}
	
	public void setFacebookListener(final View button){
		button.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction();
		        // DOWN shows the pressed image and UP restores it and launches; returning true
		        // consumes the gesture so the UP event reaches this listener.
		        if (action == MotionEvent.ACTION_DOWN) {
		        	button.setBackgroundResource(R.drawable.face_button_presionado);
		        }else if(action == MotionEvent.ACTION_UP){
		        	button.setBackgroundResource(R.drawable.face_button);
		        	startActivity(launchFacebookProfile(user.getUid()));
		        }
		        return true;
		    }
		});
	}
	
	public static Intent launchFacebookProfile(String fbUid){
		Intent intent = null;
		try {
			MainActivity.getInstance().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://profile/" + fbUid));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/" + fbUid));
		}
		return intent;
	}
	
	public void setProfile(){
		// A plate starting with "_anon" marks a user registered without a car, shown as "NO CAR";
		// the labels below are found through the activity, not this fragment's view.
		String carPlate = user.getCarPlate().startsWith("_anon") ? "NO CAR" : user.getCarPlate();
		((TextView) getActivity().findViewById(R.id.userName)).setText(user.getIdentifier(true));
		((TextView) getActivity().findViewById(R.id.userLocation)).setText(user.getLocation());
		((TextView) getActivity().findViewById(R.id.carPlateNum)).setText(carPlate);
	}
}
