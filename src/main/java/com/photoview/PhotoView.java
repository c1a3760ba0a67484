/*
 * Displays a drawable through two matrices. The base matrix fits the picture into the padded
 * content area, and the supplementary matrix holds the user's zoom and pan. Pinches go to a
 * ScaleGestureDetector, and double taps and drags go to a GestureDetector. Every change to the
 * supplementary matrix is followed by checkAndApplyMatrix, which clamps the position and hands
 * base-then-supplementary to setImageMatrix. A new drawable or a new view size rebuilds the base
 * and discards the user's zoom.
 */
package com.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoomable ImageView. The picture is fitted to the view; a pinch zooms it (1x to 3x), a double tap
 * switches between 1x and 2x, and a drag pans it while zoomed. When it is not zoomed, or a drag
 * reaches the picture's side edge, the parent (a ViewPager) may take the swipe.
 */
public class PhotoView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	/** Fits the drawable into the view. */
	private Matrix mBaseMatrix;
	/** The user's zoom and pan on top of the base. */
	private Matrix mSuppMatrix;
	private Matrix mDrawMatrix;
	private RectF mDisplayRect;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		mDisplayRect = new RectF();
		// ImageView applies setImageMatrix only in MATRIX mode, so without this line no zoom or
		// pan would show.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				requestParentDisallowIntercept(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// The factor is trimmed so the product lands exactly on the bound. At scale 2.5, a
				// factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 = 1.2.
				if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApplyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1x goes back to the fitted view, so a double tap at 1.5x returns
				// to 1x rather than going to 2x. Only at 1x does a tap zoom to 2x around the
				// tapped point.
				if (getScale() > MIN_SCALE) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(MID_SCALE, MID_SCALE, e.getX(), e.getY());
				}
				checkAndApplyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
					return false;
				}
				// left is sampled before the move because checkAndApplyMatrix may push the picture
				// back. If left is unchanged after a mostly horizontal drag, the edge clamp has
				// cancelled the pan.
				float leftBefore = getDisplayRect().left;
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApplyMatrix();
				// Stuck at a side edge while dragging sideways: let the pager turn the page.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getDisplayRect().left == leftBefore) {
					requestParentDisallowIntercept(false);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Zoomed pictures keep the drag; unzoomed ones leave the swipe to the pager.
			requestParentDisallowIntercept(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view. Both detectors see
		// every event, so a pinch and a tap can be recognised within the same stream.
		return true;
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * The user's zoom is always applied uniformly and translation does not touch the scale
	 * entries, so the X scale alone gives the zoom. The base fit is excluded, so 1 always means
	 * fitted.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private int getImageViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getImageViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** Where the drawable is shown, in the view's content area. */
	private RectF getDisplayRect() {
		// Maps the drawable's intrinsic bounds through base then supplementary. For example, a
		// 200x100 drawable in a 400x400 content area at 1x is scaled by 2 and centred, giving
		// (0,100)-(400,300).
		Drawable d = getDrawable();
		if (d == null) {
			mDisplayRect.setEmpty();
		} else {
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mDrawMatrix.mapRect(mDisplayRect);
		}
		return mDisplayRect;
	}

	private void updateBaseMatrix() {
		// setImageDrawable can run inside ImageView's constructor, before the matrices exist.
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// A drawable with no intrinsic size (a ColorDrawable reports -1) or a view that has not
		// been measured leaves the base as identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& getImageViewWidth() > 0 && getImageViewHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getImageViewWidth(), getImageViewHeight()), Matrix.ScaleToFit.CENTER);
		}
		checkAndApplyMatrix();
	}

	/** Keeps the picture centred when smaller than the view and its edges on the view otherwise. */
	private void checkAndApplyMatrix() {
		RectF rect = getDisplayRect();
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		float dx = 0;
		float dy = 0;
		// On each axis, a picture no larger than the view is centred, and a larger one moves only
		// to close a gap at an edge. For example, with a view width of 400 and a rect from 50 to
		// 850, the width of 800 exceeds 400 and left > 0, so dx = -50.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		// The correction goes into the supplementary matrix, so the next gesture starts from the
		// clamped position.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}
}
