/*
 * Places the taken-carplate image centred horizontally, sized from the window width, with a band
 * of about 0.208 window widths kept below it.
 */
package com.cydanex.wink.popups;

import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

public class CarplateTakenPopUp extends PopUp {

	private final double scale = 0.92;
	private final double widthHeightRatio = 0.83;
	

	public int getResource() {
		return R.drawable.popup_wrong_carplate;
	}

	/**
     * @return the params for popup view which are calculated from window width.
     */
    public RelativeLayout.LayoutParams getParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Constants.windowWidth * scale), 1);
		int popUpHeight = (int) (Constants.windowWidth * scale / widthHeightRatio);
		int menuHeight = (int) (Constants.windowWidth * 0.2078125);
		// Example with a window 1000 wide and 1600 high: width 920, height 1108, menu 207, so
		// topMargin is 1600 - 1108 - 207 = 285.
		params.topMargin = Constants.windowHeight - popUpHeight - menuHeight;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		return params;
	}

}
