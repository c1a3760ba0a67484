/*
 * Builds a real XListView in a Robolectric activity, lays it out at 480x800 and drives it with
 * synthetic touches or flings. The main looper is then idled, so posted work and scroll animations
 * finish before the counters are checked. JUnit makes a new instance for each test, so the
 * counters start at zero in every test.
 */
package com.alvoria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** XListView calls its listener on pull-to-refresh and on load-more at the last row. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private final int[] refreshes = new int[1];
	private final int[] loads = new int[1];
	/**
	 * Holds the last visible position at the moment onLoadMore ran; it stays -1 until then.
	 */
	private int lastVisibleAtLoad = -1;

	private XListView list(int rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final XListView list = new XListView(activity);
		String[] items = new String[rows];
		for (int i = 0; i < rows; i++) {
			items[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
				lastVisibleAtLoad = list.getLastVisiblePosition();
			}
		});
		activity.setContentView(list);
		// Measure and layout are done by hand, so the rows and visible positions exist before the
		// first event instead of waiting for a frame.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static void drag(XListView list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten MOVE steps spread the distance evenly. From 100 to 400 each step moves 30 px, 20
			// ms apart.
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pullDownPastTheHeaderRefreshesOnceUntilStopped() {
		XListView list = list(5);
		drag(list, 100, 150); // not past the header's height: no refresh
		assertEquals(0, refreshes[0]);
		drag(list, 100, 400);
		assertEquals(1, refreshes[0]);
		// A pull while a refresh is still running is expected not to call onRefresh again. Only
		// after stopRefresh does the next pull count.
		drag(list, 100, 400); // still refreshing
		assertEquals(1, refreshes[0]);
		list.stopRefresh();
		drag(list, 100, 400);
		assertEquals(2, refreshes[0]);
		assertEquals(0, loads[0]);
	}

	@Test
	public void reachingTheLastRowLoadsMoreWithAutoLoadOn() {
		XListView list = list(40);
		list.setPullLoadEnable(true);
		list.setAutoLoadEnable(true);
		shadowOf(Looper.getMainLooper()).idle();
		// A fling at 300 px/s across 40 rows ends before the last row, so no load is expected.
		list.fling(300); // stops short of the last row
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, loads[0]);
		list.fling(20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, loads[0]);
		assertEquals(list.getCount() - 1, lastVisibleAtLoad);
		assertEquals(0, refreshes[0]);
	}
}
