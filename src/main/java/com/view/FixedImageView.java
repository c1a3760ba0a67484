/*
 * Measures as a square whose side is the width from the parent's spec.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square ImageView: it takes the width it is given and uses it as its height (album thumbnails).
 */
public class FixedImageView extends ImageView {

	public FixedImageView(Context context) {
		super(context);
	}

	public FixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored. With an exact width of 240 the view is 240x240 even when the
		// parent offers only 100 in height. With an UNSPECIFIED width, the suggested minimum width
		// is used.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
}
