package com.cydanex.wink.popups;

import android.widget.RelativeLayout;

import com.cydanex.wink.Constants;
import com.cydanex.wink.R;

/**
 * Class for showing popup with info about sharing with friends
 */
public class TellFriendsPopUp extends PopUp {

    private final double scale = 0.35;

    /**
     * @return the id of popup image
     */
    public int getResource() {
		return R.drawable.popup_friends;
	}

    /**
     * @return the params for popup view which are calculated from window width.
     */
    public RelativeLayout.LayoutParams getParams() {
    	// On a 1000px-wide window: 350px wide with a 650px left margin, flush right, and 137px
    	// down from the top.
    	int popUpWidth = (int) (Constants.windowWidth * scale);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popUpWidth, 1);
        params.leftMargin = Constants.windowWidth - popUpWidth;
        int menuHeight = (int) (Constants.windowWidth * 0.1375);
        params.topMargin = menuHeight;
		return params;
	}

}
