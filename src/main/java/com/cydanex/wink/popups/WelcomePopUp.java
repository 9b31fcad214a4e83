package com.cydanex.wink.popups;

import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

/**
 * Class for showing welcome popup
 */
public class WelcomePopUp extends PopUp {

    private final double scale = 0.9;
    private final double widthHeightRatio = 0.97;

    /**
     * @return the id of popup image
     */
    public int getResource() {
		return R.drawable.popup_welcome;
	}

    /**
     * @return the params for popup view which are calculated from window width.
     */
    public RelativeLayout.LayoutParams getParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Constants.windowWidth * scale), 1);
		// On a 1000px-wide window: 900px wide, 900 / 0.97 ≈ 927px tall, bottom edge above a 207px
		// band, and centered horizontally.
		int popUpHeight = (int) (Constants.windowWidth * scale / widthHeightRatio);
		int menuHeight = (int) (Constants.windowWidth * 0.2078125);
		params.topMargin = Constants.windowHeight - popUpHeight - menuHeight;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		return params;
	}

}
