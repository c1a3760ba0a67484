/*
 * Counts down whole seconds in its text, then hides itself.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerView extends TextView{
	
	private long mTime = 0;

	public TimerView(Context context) {
		super(context);
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private final Runnable mClockTick = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements first, so startTime(3) shows 2s at once, then 1s and 0s, and
			// the view turns GONE about three seconds in.
			if(mTime > 0){
				mTime--;
				setText(mTime + "s");
				postDelayed(mClockTick, 1000);
			}else{
				setVisibility(GONE);
			}
		}
	};
	
	public long getTime(){
		return mTime;
	}
	
	/**
	 * 传入单位为秒
	 * @param time
	 */
	public void startTime(long time){
		this.mTime = time;
		post(mClockTick);
	}
 
	/**
	 * Clears the time and any pending tick; the view stays visible with its last text.
	 */
	public void stopTime(){
		mTime = 0;
		removeCallbacks(mClockTick);
	}
}
