/*
 * Frame layout that keeps the proportions of its background image. It takes the width offered by
 * the parent, derives the height from the background's intrinsic aspect ratio, and forces both as
 * exact sizes. A background without an intrinsic size falls back to normal frame measurement.
 */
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
			
			// A background without its own size, such as a colour, gives no ratio.
			if (background != null && background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Example: a width of 480 with a 200x100 background gives a height of 480*100/200
				// = 240, and integer division drops any fraction.
				int height = width * background.getIntrinsicHeight()
				/ background.getIntrinsicWidth();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			} else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
}
