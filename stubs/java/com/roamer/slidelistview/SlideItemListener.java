/*
 * Stand-in for roamer SlideListView's com.roamer.slidelistview.SlideItemListener (the library is
 * not served here): told when a row's back view is shown or hidden again.
 */
package com.roamer.slidelistview;

public interface SlideItemListener {

	/** position is the adapter position; left is true for the left back view. */
	void onOpend(int position, boolean left);

	void onClosed(int position, boolean left);
}
