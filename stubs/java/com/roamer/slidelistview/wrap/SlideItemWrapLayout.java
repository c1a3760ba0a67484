/*
 * Stand-in for roamer SlideListView's com.roamer.slidelistview.wrap.SlideItemWrapLayout (the
 * library is not served here): one row of a SlideListView, a front view over a back view at the
 * left and/or one at the right. Opening a side moves the front view aside by that back view's
 * width and shows the back view.
 */
package com.roamer.slidelistview.wrap;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideItemWrapLayout extends FrameLayout {

	private FrontViewWrapLayout mFrontView;
	private View mLeftBackView;
	private View mRightBackView;
	private View mOpenBackView;

	/** Either back view may be null: that side never opens. */
	public SlideItemWrapLayout(Context context, View frontView, View leftBackView, View rightBackView) {
		super(context);
		mLeftBackView = leftBackView;
		mRightBackView = rightBackView;
		addBackView(leftBackView, Gravity.LEFT);
		addBackView(rightBackView, Gravity.RIGHT);
		mFrontView = new FrontViewWrapLayout(context);
		ViewGroup.LayoutParams lp = frontView.getLayoutParams();
		if (lp != null) {
			mFrontView.addView(frontView, new LayoutParams(lp.width, lp.height));
		} else {
			mFrontView.addView(frontView);
		}
		addView(mFrontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void addBackView(View backView, int gravity) {
		if (backView != null) {
			ViewGroup.LayoutParams lp = backView.getLayoutParams();
			int width = lp != null ? lp.width : LayoutParams.WRAP_CONTENT;
			backView.setVisibility(View.INVISIBLE);
			addView(backView, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
		}
	}

	public FrontViewWrapLayout getFrontView() {
		return mFrontView;
	}

	/** Shows the left or the right back view; false when the row has none on that side. */
	public boolean open(boolean left) {
		View back = left ? mLeftBackView : mRightBackView;
		if (back == null) {
			return false;
		}
		close();
		int width = back.getWidth();
		if (width == 0) {
			back.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = back.getMeasuredWidth();
		}
		back.setVisibility(View.VISIBLE);
		mFrontView.setTranslationX(left ? width : -width);
		mOpenBackView = back;
		return true;
	}

	public void close() {
		if (mOpenBackView != null) {
			mOpenBackView.setVisibility(View.INVISIBLE);
			mOpenBackView = null;
		}
		mFrontView.setTranslationX(0);
	}
}
