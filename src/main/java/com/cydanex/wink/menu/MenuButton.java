/*
 * A menu icon view whose background drawable is looked up by name: button_<name> normally and
 * button_<name>_active when active. A click goes to the owning WinkMenu's activateButton, which
 * deactivates the old button and calls activate here. activate swaps the image and passes the
 * button name to the host. Width follows from the fixed height and the background's aspect ratio.
 */
package com.cydanex.wink.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MenuButton extends View {
	protected int height;
	protected String name;
	protected WinkMenu menu;
	protected Drawable background;
	
	public MenuButton(Context context) {
		super(context);
	}
	
	public MenuButton(Context context, WinkMenu menu, int height, String name) {
		super(context);
		
		this.menu = menu;
		this.height = height;
		// The prefixed name is both the drawable base name and the string the host receives, for
		// example "button_friends".
		this.name = "button_" + name;
		
		this.setBackgroundResource(context.getResources().getIdentifier(this.name, "drawable", context.getPackageName()));
		
		setListeners();
	}
	
	public void appearActive() {
		Context c = this.getContext();
		setBackgroundResource(c.getResources().getIdentifier(name + "_active", "drawable", c.getPackageName()));
	}
	
	public void activate() {
		appearActive();
		menu.getHost().menuButtonPressed(name);
	}
	
	public void deactivate() {
		Context c = this.getContext();
		setBackgroundResource(c.getResources().getIdentifier(name, "drawable", c.getPackageName()));
	}
	
	protected void setListeners() {
		final MenuButton button = this;
		final WinkMenu m = this.menu;
		
		this.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m.activateButton(button);
			}
		});
	}
	
	/**
	 * These constructors and the Context-only one leave menu null and height 0, and they set no
	 * click listener.
	 */
	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The background is cached at the first measure, so a later swap to the active image does
		// not change the width.
		if (background == null) {
			background = this.getBackground();
		}
		
		
		// Keeps the drawable's aspect ratio and ignores the measure specs: a height of 50 with an
		// intrinsic 120x60 drawable gives 50*120/60 = 100. The multiplication runs before the
		// integer division.
		int width = height * background.getIntrinsicWidth() / background.getIntrinsicHeight(); 
		
		this.setMeasuredDimension(width, height);
	}
	
}
