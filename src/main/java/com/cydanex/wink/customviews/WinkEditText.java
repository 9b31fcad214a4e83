/*
 * Text field whose height follows its background's aspect ratio: the width comes from the parent's
 * spec and is scaled by the background's intrinsic height over its width.
 */
package com.cydanex.wink.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class WinkEditText extends EditText {

	private Drawable background;

	public WinkEditText(Context context) {
		super(context);
	}

	public WinkEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WinkEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The background is read on the first measure only and reused on later passes.
		if (background == null)
			background = getBackground();

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * background.getIntrinsicHeight()
		/ background.getIntrinsicWidth();
		// Sets the size directly, without the EditText measurement; for example, a width of 300
		// and a 600x120 background give a height of 60.
		setMeasuredDimension(width, height);
	}
}
