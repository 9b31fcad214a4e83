package com.cydanex.wink.popups;

import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

public class NoCoinsPopUp extends PopUp {

    private final double scale = 0.4;
    private final double widthHeightRatio = 1.7;

    /**
     * @return the id of popup image
     */
    public int getResource() {
		return R.drawable.popup_coins;
	}

    /**
     * @return the params for popup view which are calculated from window width.
     */
    public RelativeLayout.LayoutParams getParams() {
    	double popUpWidth = Constants.windowWidth * scale;
    	double popUpHeight = popUpWidth / widthHeightRatio;
    	// On a 1000px-wide window: 400px wide, 235px tall and a 135px band, so the top margin is
    	// windowHeight − 370.
    	double menuHeight = Constants.windowWidth * 0.1359375; 
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)popUpWidth, 1);
        // A left margin of window width minus popup width places the popup flush against the right
        // edge.
        params.leftMargin = (int)(Constants.windowWidth - popUpWidth);
        params.topMargin = (int)(Constants.windowHeight - popUpHeight - menuHeight);
		return params;
	}
}
