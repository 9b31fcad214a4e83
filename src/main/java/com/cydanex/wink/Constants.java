package com.cydanex.wink;

/**
 * Size of the window in pixels, set by MainActivity before the menu is built.
 */
public class Constants {
	public static int windowWidth;
	public static int windowHeight;
}
