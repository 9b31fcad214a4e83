/*
 * Send behaviour of the wink button. A release plays a sound, restores the image, shows an
 * indeterminate progress dialog kept in Utils.pDialog, and asks the fragment in fragmentContainer
 * to price and send the wink. When the menu deactivates the button, it goes back to the normal
 * state and the previous button is shown as active again.
 */
package com.cydanex.wink.menu;

import android.app.ProgressDialog;
import android.content.Context;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.SoundManager;
import com.cydanex.wink.Utils;
import com.cydanex.wink.fragments.NewWinkFragment;

public class WinkButtonSendState implements WinkButtonState {
	private WinkButton button;
	
	public WinkButtonSendState(WinkButton button) {
		this.button = button;
	}

	@Override
	public void onPress(Context c) {	
		button.setBackgroundResource(c.getResources().getIdentifier("button_wink_2", "drawable", c.getPackageName()));
	}

	@Override
	public void onRelease(Context c) {
		SoundManager.playSound(MainActivity.getInstance(), R.raw.ok);
		button.setBackgroundResource(c.getResources().getIdentifier("button_wink", "drawable", c.getPackageName()));
		// Requires fragmentContainer to hold a NewWinkFragment at release time; the cast below
		// depends on it.
		NewWinkFragment fragment = (NewWinkFragment) Utils.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		Utils.pDialog = ProgressDialog.show(MainActivity.getInstance(), 
				"Sending wink", "Please wait...", true);
		fragment.getWinkPriceAndSend();
	}
	
	@Override
	public void activate() {}
	
	@Override
	public void deactivate() {
		button.setNormalState();
		// setActiveButton only restores the image and the active field and does not call activate,
		// so the host is not notified. It needs a previous button recorded by an earlier touch.
		button.menu.setActiveButton(button.getPreviousButton());
	}
}
