package com.cydanex.wink.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WidthAdjustedFrame extends FrameLayout {

		private Drawable background;

		public WidthAdjustedFrame(Context context) {
			super(context);
		}

		public WidthAdjustedFrame(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public WidthAdjustedFrame(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			background = getBackground();
			
			if (background != null) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = width * background.getIntrinsicHeight()
				/ background.getIntrinsicWidth();
				setMeasuredDimension(width, height);
			} else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
}
