/*
 * Callback interface whose onTimeout runs when a scheduled delay ends without being cancelled.
 */
package com.cydanex.wink.async;

public interface TimeoutTrigger {
	public void onTimeout();
}
