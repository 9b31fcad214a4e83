/*
 * Base for image popups that are attached to the main activity's layout on first use and faded in
 * and out. Subclasses supply only the drawable and the layout params. show builds the view on its
 * first call through create, then starts a one-second fade-in unless the view is already shown.
 * Tapping the view calls hide, whose fade-out sets the view GONE when it ends, so a later show can
 * fade it in again.
 */
package com.cydanex.wink.popups;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.customviews.WidthAdjustedFrame;

public abstract class PopUp {
    
    /**
     * Null until the first show; after that it stays the same view, added to the layout only once.
     */
    protected View popUp;
    
    public PopUp() {}
    public abstract int getResource();
    public abstract RelativeLayout.LayoutParams getParams();
    /**
     * Show popUp.  If it is not shown, fade in, otherwise do nothing.
     */
    public void show(){
		if (popUp == null) {
			create();
		}
		// isShown is false while the view is GONE, so a popup that is already visible is not faded
		// in again.
		if (!popUp.isShown())
			popUp.startAnimation(fadeInAnimation());
	}
    /**
     * Hide the popUp.
     */
    public void hide() {
		popUp.startAnimation(fadeOutAnimation());
	}
    /**
     * Creates view for popup, sets visibility to GONE and onclick listener.
     */
    private void create() {
    	RelativeLayout layout = (RelativeLayout) MainActivity.getInstance().findViewById(R.id.MainLayout);
		popUp = new WidthAdjustedFrame(MainActivity.getInstance());
		popUp.setBackgroundResource(getResource());
		// Starts GONE so nothing appears until the fade-in's start callback makes it visible.
		popUp.setVisibility(View.GONE);
		layout.addView(popUp, getParams());
		setListener();
	}
    /**
     * Sets onclick listener to make it disappear.
     */
    private void setListener() {
		popUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
    /**
     * @return the fade in animation object.
     */
    private Animation fadeInAnimation() {
		Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setDuration(1000L);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				popUp.setVisibility(View.VISIBLE);
			}
		});
		return fadeIn;
	}
    /**
     * @return the fade out animation object.
     */
    private Animation fadeOutAnimation() {
		Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(1000L);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				popUp.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				//noop
			}
		});
		return fadeOut;
	}
}
