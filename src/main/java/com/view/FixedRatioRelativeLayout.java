/*
 * Measures twice: once normally to learn the width, then again with that exact width and with
 * width times RATIO as the exact height.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width at a fixed ratio (1:1), so grid tiles stay square.
 */
public class FixedRatioRelativeLayout extends RelativeLayout {
	/** height = width * RATIO */
	private static final float RATIO = 1f;

	public FixedRatioRelativeLayout(Context context) {
		super(context);
	}

	public FixedRatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The cast truncates. A width of 333 gives a height of 333 at ratio 1, while a ratio of
		// 0.75 would give 249 rather than 249.75.
		int height = (int) (width * RATIO);
		// Measure again so that the children are laid out in the fixed size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
