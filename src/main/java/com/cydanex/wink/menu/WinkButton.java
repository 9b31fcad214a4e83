/*
 * The central menu button, which delegates to a swappable state object. In the normal state it
 * reports "wink_normal", and in the send state releasing it sends a wink. It handles raw touches
 * instead of clicks, so press and release images run apart from activation. Before activating, it
 * records the last active non-wink button so the send state can restore it.
 */
package com.cydanex.wink.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.cydanex.wink.R;

public class WinkButton extends MenuButton {
	private WinkButtonState state;
	private MenuButton prevButton;
	
	public WinkButton(Context context, WinkMenu menu, int height) {
		super(context, menu, height, "wink");
		state = new WinkButtonNormalState(this);
	}
	
	/**
	 * Left empty so activation does not replace the pressed image that the state's onPress and
	 * onRelease set.
	 */
	@Override
	public void appearActive() {}
	
	@Override
	public void activate() {
		state.activate();
	}
	
	@Override
	public void deactivate() {
		state.deactivate();
	}
	
	public void setPreviousButton(MenuButton prev) {
		this.prevButton = prev;
	}
	
	public MenuButton getPreviousButton() {
		return this.prevButton;
	}
	
	@Override
	protected void setListeners() {
		final WinkButton button = this;
		
		final WinkMenu m = this.menu;
	    final Context c = this.getContext();
	    
	    this.setOnTouchListener ( new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		int action = event.getAction();
	    		
	    		if (action == MotionEvent.ACTION_DOWN) {
	    			button.getState().onPress(c);
	    			// Only non-wink buttons are recorded, so a repeated press never stores the
	    			// wink button as its own previous button.
	    			if (!(m.getActiveButton() instanceof WinkButton)) {
	    				button.setPreviousButton(m.getActiveButton());
	    			}
	    			// When the wink button is already active, activateButton returns early, so a
	    			// repeated press runs only the state's onPress.
	    			m.activateButton(button);
	    		}
	    		else if (action == MotionEvent.ACTION_UP) {
	    			button.getState().onRelease(c);
	    		}
	    		
	    		// Returning true consumes each event, so the view's own click handling does not
	    		// run.
	    		return true;
	    	}
	    });
	}
	
	
	public void setNormalState() {
		this.setBackgroundResource(R.drawable.button_wink);
		// The image and the state change together; the state decides what later presses, releases
		// and activation do.
		this.state = new WinkButtonNormalState(this);
	}
	
	public void setSendState() {
		this.setBackgroundResource(R.drawable.button_wink_send);
		this.state = new WinkButtonSendState(this);
	}
	
	public WinkButtonState getState() {
		return this.state;
	}
}
