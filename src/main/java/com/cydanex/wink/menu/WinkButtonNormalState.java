/*
 * Normal behaviour of the wink button: a press shows button_wink_2 and a release restores
 * button_wink. Activation sends "wink_normal" to the MainActivity instance directly, not through
 * the menu's host. Deactivation does nothing.
 */
package com.cydanex.wink.menu;

import android.content.Context;

import com.cydanex.wink.MainActivity;

public class WinkButtonNormalState implements WinkButtonState {
	private WinkButton button;
	
	public WinkButtonNormalState(WinkButton button) {
		this.button = button;
	}

	@Override
	public void onPress(Context c) {	
		button.setBackgroundResource(c.getResources().getIdentifier("button_wink_2", "drawable", c.getPackageName()));
	}

	@Override
	public void onRelease(Context c) {
		button.setBackgroundResource(c.getResources().getIdentifier("button_wink", "drawable", c.getPackageName()));
	}
	
	@Override
	public void activate() {
		MainActivity.getInstance().menuButtonPressed("wink_normal");
	}
	
	@Override
	public void deactivate() {}
}
