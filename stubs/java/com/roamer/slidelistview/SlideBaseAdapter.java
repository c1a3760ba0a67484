/*
 * Stand-in for roamer SlideListView's com.roamer.slidelistview.SlideBaseAdapter (the library is not
 * served here). A subclass names the layouts of a row's front view and of the back views that a
 * SlideListView shows when the row slides open, and builds new rows with createConvertView.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.roamer.slidelistview.wrap.SlideItemWrapLayout;

public abstract class SlideBaseAdapter extends BaseAdapter {

	protected Context mContext;

	public SlideBaseAdapter(Context context) {
		mContext = context;
	}

	/** Layout resource of the row's front view. */
	public abstract int getFrontViewId(int position);

	/** Layout resource of the back view shown at the left when the row slides right, 0 for none. */
	public abstract int getLeftBackViewId(int position);

	/** Layout resource of the back view shown at the right when the row slides left, 0 for none. */
	public abstract int getRightBackViewId(int position);

	/** A new row for position: its views are found with findViewById on the returned layout. */
	protected SlideItemWrapLayout createConvertView(int position) {
		FrameLayout parent = new FrameLayout(mContext);
		View front = inflate(getFrontViewId(position), parent);
		View left = inflate(getLeftBackViewId(position), parent);
		View right = inflate(getRightBackViewId(position), parent);
		return new SlideItemWrapLayout(mContext, front, left, right);
	}

	private View inflate(int layoutId, FrameLayout parent) {
		return layoutId != 0 ? LayoutInflater.from(mContext).inflate(layoutId, parent, false) : null;
	}
}
