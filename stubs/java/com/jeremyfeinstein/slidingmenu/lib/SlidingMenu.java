/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is
 * not served here. A left menu behind the window's content: showMenu moves the content aside by
 * the behind width and shows the menu, showContent puts it back (both at once, without animation).
 * No drag gestures; a tap on the part of the content left visible while the menu shows closes the
 * menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Menu on the left of the content. */
	public static final int LEFT = 0;
	/** Only the margin of the content takes touches meant for the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The whole window's content, title included, slides. */
	public static final int SLIDING_WINDOW = 0;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private int mBehindWidth;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mBehind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// The mode is only stored, and the menu is always on the left here, unlike the library,
		// where RIGHT or LEFT_RIGHT put it on the other side or on both sides.
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		// The mode is stored but never read in this stub, which opens no menu by dragging.
		mTouchModeAbove = mode;
	}

	/** Takes the window's decor content and puts it, with the menu behind it, inside this view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here. The decor's child is always moved, as SLIDING_WINDOW does in
		// the library.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		mAbove.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu(boolean animate) {
		mBehind.setVisibility(View.VISIBLE);
		move(mBehindWidth);
		if (!mMenuShowing) {
			mMenuShowing = true;
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
	}

	public void showContent(boolean animate) {
		mBehind.setVisibility(View.GONE);
		move(0);
		if (mMenuShowing) {
			mMenuShowing = false;
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	private void move(int x) {
		mAbove.setTranslationX(x);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() >= mBehindWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMenuShowing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= mBehindWidth) {
			showContent(true);
		}
		return true;
	}
}
