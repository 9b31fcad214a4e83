package com.cydanex.wink.menu;

import android.content.Context;

/**
 * onPress and onRelease come from touch down and up; activate and deactivate come from WinkMenu.
 */
public interface WinkButtonState {
	public void onPress(Context c);
	public void onRelease(Context c);
	public void activate();
	public void deactivate();
}
