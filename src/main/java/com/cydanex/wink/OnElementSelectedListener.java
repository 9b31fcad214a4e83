package com.cydanex.wink;

/**
 * Implemented by MainActivity: the lists report the user that was picked.
 */
public interface OnElementSelectedListener {
	public void onWinkSelected(User user);
	public void onProfileSelected(User user);
	public void onRewink(User user);
}
