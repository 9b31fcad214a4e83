package com.cydanex.wink.util;

/**
 * Stands in for the store's in-app billing client: the result of a billing call.
 * The stand-in answers unpaid unless a test marks a sku paid (see IabHelper).
 */
public class IabResult {
	private boolean success;
	private String message;

	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String toString() {
		return message;
	}
}
