package com.cydanex.wink.popups;

import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

public class DontWinkPopUp extends PopUp {

    private final double scale = 0.8;
    private final double widthHeightRatio = 1.2;

    /**
     * @return the id of popup image
     */
    public int getResource() {
		return R.drawable.popup_dont_wink;
	}

    /**
     * @return the params for popup view which are calculated from window width.
     */
    public RelativeLayout.LayoutParams getParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Constants.windowWidth * scale), 1);
		// On a 1000px-wide window: 800px wide, 800 / 1.2 = 666px tall, with a 207px menu band.
		int popUpHeight = (int) (Constants.windowWidth * scale / widthHeightRatio);
		int menuHeight = (int) (Constants.windowWidth * 0.2078125);
		// The bottom edge sits on top of the menu band. The rule below centers the popup
		// horizontally.
		params.topMargin = Constants.windowHeight - popUpHeight - menuHeight;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		return params;
	}

}
