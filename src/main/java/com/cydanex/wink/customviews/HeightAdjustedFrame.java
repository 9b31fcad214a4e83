/*
 * Frame layout that keeps the proportions of its background image. It takes the height offered by
 * the parent, derives the width from the background's intrinsic aspect ratio, and forces both as
 * exact sizes. A background without an intrinsic size falls back to normal frame measurement.
 */
package com.cydanex.wink.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HeightAdjustedFrame extends FrameLayout {

	private Drawable background;

	public HeightAdjustedFrame(Context context) {
		super(context);
	}

	public HeightAdjustedFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightAdjustedFrame(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		background = getBackground();
		
		// A background without its own size, such as a colour, gives no ratio.
		if (background != null && background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Example: a height of 300 with a 400x200 background gives a width of 300*400/200 =
			// 600, and integer division drops any fraction.
			int width = height * background.getIntrinsicWidth()
			/ background.getIntrinsicHeight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
