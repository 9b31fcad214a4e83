package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Facebook SDK's ProfilePictureView: a plain view that keeps the profile id it is
 * given and draws nothing.
 */
public class ProfilePictureView extends View {
	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
