package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's Session. Logging in takes the token of the facebook.token
 * setting; without it the login fails. Every state change calls the session's callbacks at once,
 * on the caller's thread.
 */
public class Session {
	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();
	private String accessToken;

	/** The session of the last login, or null before the first one. */
	public static Session getActiveSession() {
		return activeSession;
	}

	/** Starts a new active session and logs it in; allowLoginUI is not used. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		activeSession.addCallback(callback);
		activeSession.accessToken = System.getProperty("facebook.token");
		if (activeSession.accessToken == null)
			activeSession.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed"));
		else
			activeSession.setState(SessionState.OPENED, null);
		return activeSession;
	}

	public boolean isOpened() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	// A copy, since a callback may add or remove callbacks.
	private void setState(SessionState state, Exception exception) {
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, state, exception);
	}
}
