/*
 * Implemented by the activity that owns a WinkMenu, which receives names such as "button_friends",
 * "wink_normal" or "invite_friends".
 */
package com.cydanex.wink.menu;

public interface MenuHost {
	public void menuButtonPressed(String buttonName);
}
