/*
 * Stand-in for roamer SlideListView (com.roamer.slidelistview.SlideListView), which is not served
 * here. Like the app's copy it is a pull-to-refresh com.alvoria.XListView; its rows
 * (SlideItemWrapLayout, made by a SlideBaseAdapter) open when swiped: to the left to show the right
 * back view, to the right to show the left one. A long press opens the right back view (else the
 * left one). A row closes when swiped back, when another place in the list is touched, or through
 * hideRightOrLeft(). One row is open at a time.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.alvoria.XListView;
import com.roamer.slidelistview.wrap.SlideItemWrapLayout;

public class SlideListView extends XListView {

	private SlideItemListener mSlideItemListener;
	private SlideItemWrapLayout mOpenItem;
	private int mOpenPosition;
	private boolean mOpenLeft;
	private SlideItemWrapLayout mTouchItem;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private boolean mSwallow;
	private int mTouchSlop;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view instanceof SlideItemWrapLayout) {
					return openItem((SlideItemWrapLayout) view, false) || openItem((SlideItemWrapLayout) view, true);
				}
				return false;
			}
		});
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view == mOpenItem) {
					hideRightOrLeft();
				}
			}
		});
	}

	public void setSlideItemListener(SlideItemListener listener) {
		mSlideItemListener = listener;
	}

	/** Closes the open row, if any. */
	public void hideRightOrLeft() {
		if (mOpenItem == null) {
			return;
		}
		mOpenItem.close();
		mOpenItem = null;
		if (mSlideItemListener != null) {
			mSlideItemListener.onClosed(mOpenPosition, mOpenLeft);
		}
	}

	private boolean openItem(SlideItemWrapLayout item, boolean left) {
		hideRightOrLeft();
		if (!item.open(left)) {
			return false;
		}
		mOpenItem = item;
		mOpenLeft = left;
		mOpenPosition = getPositionForView(item) - getHeaderViewsCount();
		if (mSlideItemListener != null) {
			mSlideItemListener.onOpend(mOpenPosition, left);
		}
		return true;
	}

	private SlideItemWrapLayout itemAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SlideItemWrapLayout ? (SlideItemWrapLayout) child : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchItem = itemAt(ev.getX(), ev.getY());
			// A touch anywhere but on the open row only closes that row.
			mSwallow = mOpenItem != null && mTouchItem != mOpenItem;
			if (mSwallow) {
				hideRightOrLeft();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwallow && !mSwiping && mTouchItem != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				if (mTouchItem == mOpenItem) {
					// a swipe back closes the row
					if (mOpenLeft == (dx < 0)) {
						hideRightOrLeft();
					}
				} else {
					openItem(mTouchItem, dx > 0);
				}
			}
			break;
		}
		if (mSwallow || mSwiping) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
				mSwiping = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
