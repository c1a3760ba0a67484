/*
 * The clear icon is kept in a field so it can be taken out of the right compound drawable slot and
 * put back. Touch handling looks at that slot, so a hidden icon cannot be tapped. Every
 * constructor ends in the three-argument one, which picks the icon and starts with it hidden.
 * setShakeAnimation does not depend on any of this.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right. The owner shows or hides the icon with
 * setClearDrawableVisible; a tap on the icon clears the text.
 */
public class DeleteEditText extends EditText {
	private Drawable mClearDrawable;

	public DeleteEditText(Context context) {
		this(context, null);
	}

	public DeleteEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The right drawable from the layout, or the system clear icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws each drawable at the bounds it already has, so the icon gets
		// its intrinsic size here, before it is ever shown.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift over the visible icon clears the text. The event still goes on to
		// super afterwards, so focus and cursor handling work as in a plain EditText.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The icon lies between the right padding and the text area.
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	public void setClearDrawableVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	/** Shakes the field sideways five times. */
	public void setShakeAnimation() {
		// The field moves 10 px to the right and back. CycleInterpolator(5) repeats that swing
		// five times within the 1000 ms.
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
