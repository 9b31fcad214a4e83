package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the states a stand-in Session goes through.
 */
public enum SessionState {
	OPENED, CLOSED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this != OPENED;
	}
}
