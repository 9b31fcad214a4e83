package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper: while its screen is resumed, its callback
 * hears the active session's state changes. The other steps have nothing to do here.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onResume() {
		if (Session.getActiveSession() != null) Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
		if (Session.getActiveSession() != null) Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onSaveInstanceState(Bundle outState) {}
}
