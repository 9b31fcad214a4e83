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
		
		if (background != null) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = height * background.getIntrinsicWidth()
			/ background.getIntrinsicHeight();
			setMeasuredDimension(width, height);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
