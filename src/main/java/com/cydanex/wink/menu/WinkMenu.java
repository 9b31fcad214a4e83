/*
 * Builds the bottom menu bar and tracks which of its buttons is active. initializeMenu adds a left
 * panel (my_winks, friends), the central WinkButton and a right panel (coins, options), all sized
 * from the window width, and my_winks starts as active. activateButton is the switch point: it
 * deactivates the old button, then activates the new one, unless the menu is locked. Separate edit
 * and invite buttons from the host's layout are shown and wired on demand.
 */
package com.cydanex.wink.menu;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

public class WinkMenu {
	/**
	 * setActiveButton changes this without calling activate or deactivate; activateButton calls
	 * both.
	 */
	protected MenuButton activeButton;
	/**
	 * Icons and side panels are each 65% of the bar height; the panel width and margin ratios are
	 * fractions of a 640-pixel-wide layout.
	 */
	private final double iconsHeight = 0.65;
	private final double panelsHeight = 0.65;
	private final double panelsWidth = 257.0 / 640.0; //menú original / ancho en device original
	private final double lMarginAsPercentage = 25.6 / 640.0;
	private final double rMarginAsPercentage = 0 / 640.0;
	
	private RelativeLayout menuLayout;
	private WinkButton winkButton;
	
	private boolean locked = false;
	
	private Activity hostActivity;
	
	private static View inviteButton;
	
	/**
	 * Read when the menu is constructed, so Constants.windowWidth must already be set. The bar
	 * height is 0.2078125 of the width: a width of 640 gives 133.
	 */
	private int menuWidth = Constants.windowWidth;
	private int menuHeight = (int) (this.menuWidth * 0.2078125);
	
	public WinkMenu(MenuHost host) {
		super();
		
		// The host must be an Activity whose layout has bottomMenu, inviteButton and editButton
		// views.
		hostActivity = (Activity) host;
		menuLayout = (RelativeLayout) hostActivity.findViewById(R.id.bottomMenu);
		inviteButton = hostActivity.findViewById(R.id.inviteButton);
		// editButton and inviteButton are static, so the static setEditButton and unsetEditButton
		// act on the views of the most recently constructed menu.
		editButton = new EditButton(hostActivity.findViewById(R.id.editButton));
	}
	
	public void lock() {
		this.locked = true;
	}
	
	public void unlock() {
		this.locked = false;
	}
	
	public WinkButton getWinkButton() {
		return this.winkButton;
	}
	
	public MenuHost getHost() {
		return (MenuHost) hostActivity;
	}
	
	public void initializeMenu() {
		menuLayout.findViewById(R.id.menuBar).setBackgroundResource(R.drawable.menu_bar);
		menuLayout.setVisibility(View.VISIBLE);
		// Each call adds new panels and buttons to the layout.
		this.setLeftPanel(menuLayout);
		this.setWinkButton(menuLayout);
		this.setRightPanel(menuLayout);
	}
	
	public void removeMenu() {
		menuLayout.setVisibility(View.GONE);
	}
	
	public void activateButton(MenuButton button) {
		// Pressing the active wink button again is ignored. Pressing any other button that is
		// already active deactivates it, reactivates it and notifies the host again.
		if (activeButton instanceof WinkButton && activeButton == button) {
			return;
		}
		
		// While locked, no button changes and the host gets nothing. The wink button's touch
		// listener still changes its pressed image.
		if (locked) {
			return;
		}
		
		if (this.activeButton != null) {
			// For a send-state wink button, deactivate sets activeButton to the previous button,
			// and the assignment below then overwrites it.
			activeButton.deactivate();
		}
		
		activeButton = button;
		
		activeButton.activate();
	}
	
	public void setActiveButton(MenuButton button) {
		button.appearActive();
		this.activeButton = button;
	}
	
	private void setLeftPanel(RelativeLayout menuLayout) {
		LinearLayout leftPanel = new LinearLayout(hostActivity);
		// For a width of 640, each panel is 640*257/640 = 257 wide and (int)(133*0.65) = 86 high,
		// aligned to a bottom corner.
		RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams((int) (this.menuWidth * this.panelsWidth), (int) (this.menuHeight * this.panelsHeight));
		paramsL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		paramsL.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		menuLayout.addView(leftPanel, paramsL);
		
		setMyWinksButton(leftPanel);
		setFriendsButton(leftPanel);
	}
	
	private void setRightPanel(RelativeLayout menuLayout) {
		LinearLayout rightPanel = new LinearLayout(hostActivity);
		RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams((int) (this.menuWidth * this.panelsWidth), (int) (this.menuHeight * this.panelsHeight));
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		menuLayout.addView(rightPanel, paramsR);
		
		setCoinsButton(rightPanel);
		setOptionsButton(rightPanel);
	}
	
	public MenuButton getActiveButton() {
		return this.activeButton;
	}
	
	//Left panel
	private void setMyWinksButton(LinearLayout menuLayout) {
		this.setActiveButton(setMenuButton (menuLayout, "my_winks"));
	}
	
	private void setFriendsButton(LinearLayout menuLayout) {
		setMenuButton (menuLayout, "friends");
	}
	
	//Mid panel
	private void setWinkButton(RelativeLayout menuLayout) {
		winkButton = new WinkButton (hostActivity, this, menuHeight);
		// The wink button takes the full bar height, and MenuButton.onMeasure derives its width.
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuHeight);
		rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
	    rLParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
	    menuLayout.addView(winkButton, rLParams);
	}
	
	//Right panel
	private void setCoinsButton(LinearLayout menuLayout) {
		setMenuButton (menuLayout, "coins");
	}
	
	private void setOptionsButton(LinearLayout menuLayout) {
		setMenuButton (menuLayout, "options");
	}
	
	private MenuButton setMenuButton(LinearLayout menuLayout, String buttonName) {
		// For a 640 width, the icon height is (int)(133*0.65) = 86 inside a slot of the full 133
		// bar height, the left margin is (int)(640*25.6/640) = 25 and the right margin is 0.
		MenuButton button = new MenuButton (hostActivity, this, (int) (menuHeight * this.iconsHeight), buttonName);
		LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, menuHeight);
		int leftMargin = (int) (this.menuWidth  * this.lMarginAsPercentage);
		int rightMargin = (int) (this.menuWidth  * this.rMarginAsPercentage);
		rLParams.setMargins(leftMargin, 0, rightMargin, 0);
	    menuLayout.addView(button, rLParams);
	    
	    return button;
	}
	
	private static EditButton editButton;
	
	/**
	 * Keeps its own on/off flag; activate always resets it to off and attaches a new toggle
	 * listener.
	 */
	private class EditButton {
		private View view;
		private boolean active;
		
		public EditButton (View view) {
			this.view = view;
			this.active = false;
		}
		
		public void activate (final EditButtonCallback callback) {
			setState(false);
			view.setVisibility(View.VISIBLE);
			editButtonListener(callback);
		}
		
		public void deactivate() {
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
		}
		
		public void setState(boolean active) {
			this.active = active;
			if (active) {
				view.setBackgroundResource(R.drawable.button_edit_pressed);
			} else {
				view.setBackgroundResource(R.drawable.button_edit);
			}
		}
		
		private void editButtonListener (final EditButtonCallback callback) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The flag flips before the check, so the first click turns editing on and
					// calls beginEdition, and the next click calls endEdition.
					setState(!active);
					if (active) {
						callback.beginEdition();
					} else {
						callback.endEdition();
					}
				}
			});
		}
	}
	
	/**
	 * Static so any screen can call it, but a WinkMenu must have been constructed first to set
	 * editButton.
	 */
	public static void setEditButton(EditButtonCallback callback) {
		Log.i("Wink", "setEditButton()");
		editButton.activate(callback);
	}
	
	public static void unsetEditButton() {
		Log.i("Wink", "unsetEditButton()");
		editButton.deactivate();
	}
	
	public void setInviteButton() {
		inviteButtonListener(true);
		inviteButton.setVisibility(LinearLayout.VISIBLE);
	}
	
	public void unsetInviteButton() {
		inviteButtonListener(false);
		inviteButton.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * The listener is cleared on unset, so the hidden button no longer sends "invite_friends" to
	 * the host.
	 */
	private void inviteButtonListener(boolean active) {
		if (active) {
			inviteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MenuHost) hostActivity).menuButtonPressed("invite_friends");
				}
			});
		} else {
			inviteButton.setOnClickListener(null);
		}
	}

}
