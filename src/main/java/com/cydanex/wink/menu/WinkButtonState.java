package com.cydanex.wink.menu;

import android.content.Context;

/**
 * isPressed and onRelease come from touch down and up; activate and deactivate come from WinkMenu.
 */
public interface WinkButtonState {
	public void isPressed(Context c);
	public void onRelease(Context c);
	public void activate();
	public void deactivate();
}
