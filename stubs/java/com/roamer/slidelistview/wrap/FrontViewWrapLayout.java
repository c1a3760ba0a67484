/*
 * Stand-in for roamer SlideListView's com.roamer.slidelistview.wrap.FrontViewWrapLayout (the
 * library is not served here): holds a row's front view, the part that slides aside.
 */
package com.roamer.slidelistview.wrap;

import android.content.Context;
import android.widget.FrameLayout;

public class FrontViewWrapLayout extends FrameLayout {

	public FrontViewWrapLayout(Context context) {
		super(context);
	}
}
