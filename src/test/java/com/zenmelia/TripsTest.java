/*
 * Exercises trip history. Tests create a trip on the server through Host.admin, open tab 3 with
 * RemoteControlTest.openTab and read rows by calling the adapter's getView directly. trips waits
 * until the list holds a real row beyond its header and footer views, and row and the item lookups
 * offset by the header count for the same reason. One test removes its trip in finally with a
 * car-travel-del call. Others build TravelDetailsActivity or ImagePreviewActivitys from an intent
 * with a user set on BaseApplication, skipping the login.
 */
package com.zenmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.MyTrips;
import com.bean.PoiBean;
import com.bean.User;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Trip history on tab 3, one trip's track and figures, deleting it, driving it again. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Logs the demo account in through the launcher, opens tab 3 and waits for the trip list. */
	private ListView trips() throws Exception {
		MainActivity main = RemoteControlTest.openTab(host, R.id.main3);
		// The pull-to-refresh list is found by its type, by walking the window's view tree.
		ListView list = find(main.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// The adapter count includes header and footer views, so only a count above their sum
		// means a trip row exists.
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
		return list;
	}

	/**
	 * A depth-first search that returns the first view of the class, the root included, or null if
	 * there is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Builds a new row view for the i-th trip after the headers; this is not the view shown on
		// screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	@Test
	public void tripHistoryListsTripsWithTheirAddresses() throws Exception {
		// A regex cuts the admin reply down to its travelId value; a reply with no travelId stays
		// whole and the later checks fail.
		String id = Host.admin("trip?account=13800138000&lat=22.60981&lng=114.02958").replaceAll(".*\"travelId\":\"([^\"]+)\".*", "$1");
		try {
			ListView list = trips();
			// Waits until the first item after the headers is the trip just created.
			host.until(() -> id.equals(((MyTrips) list.getAdapter().getItem(list.getHeaderViewsCount())).getTravelId()), 10000);
			// The end address fills in after the row appears, so the test waits for it.
			host.until(() -> text(row(list, 0), R.id.tv_endLoc).contains("致远中路"), 10000);
			View first = row(list, 0);
			// no street number: the city stays in the address
			assertEquals("深圳市龙华区民治街道致远中路", text(first, R.id.tv_endLoc));
			assertFalse(text(first, R.id.tv_startLoc).isEmpty());
			assertEquals("0小时10分钟", text(first, R.id.start_address));
			assertTrue(text(first, R.id.end_address).matches("距离[0-9.]+km"));
		} finally {
			// Deletes the created trip even when an assertion fails, so later lists do not start
			// with it.
			NavigationTest.stub("car-travel-del", "{\"accountId\":\"10001\",\"travelId\":\"" + id + "\"}");
		}
	}

	@Test
	public void tripDetailDriveAgainAndDelete() throws Exception {
		String id = Host.admin("trip?account=13800138000&lat=22.60981&lng=114.02958").replaceAll(".*\"travelId\":\"([^\"]+)\".*", "$1");
		ListView list = trips();
		// The position counts the headers, so this clicks the first trip.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		TravelDetailsActivity detail = host.waitFor(TravelDetailsActivity.class, 5000);
		View v = detail.getWindow().getDecorView();
		host.until(() -> text(v, R.id.tv_useTime).length() > 0, 10000);
		assertEquals("0:10´", text(v, R.id.tv_useTime));
		v.findViewById(R.id.btn_start_again).performClick();
		SimpleNaviRouteActivity again = host.waitFor(SimpleNaviRouteActivity.class, 5000);
		PoiBean end = (PoiBean) again.getIntent().getSerializableExtra("endPoint");
		// Driving again opens routing with the trip's end point, whose latitude was given when the
		// trip was created.
		assertEquals(22.60981, end.getLatitude(), 1e-6);
		again.findViewById(R.id.image_back).performClick();
		host.waitFor(TravelDetailsActivity.class, 5000);
		v.findViewById(R.id.tv_delete).performClick();
		host.waitFor(MainActivity.class, 10000);
		// Deleting returns to the main screen and removes the trip id from the server state.
		assertFalse(Host.admin("state").contains(id));
	}

	@Test
	public void aRecreatedTripDetailKeepsOneDetail() throws Exception {
		BaseApplication.user = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"isBinding\":\"1\"}", User.class);
		MyTrips trip = new MyTrips();
		trip.setTravelId("T1002");
		android.content.Intent intent = new android.content.Intent(ctx, TravelDetailsActivity.class)
				.putExtra("type", "TravelDetailFragment").putExtra("MyTrips", trip);
		// recreate destroys and rebuilds the activity as a rotation would; the fragment count
		// shows the rebuild added no second detail fragment.
		TravelDetailsActivity detail = org.robolectric.Robolectric.buildActivity(TravelDetailsActivity.class, intent).setup().recreate().get();
		assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void tripScreensOpenedByIntentShowTheTrip() throws Exception {
		BaseApplication.user = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"isBinding\":\"1\"}", User.class);
		MyTrips trip = new MyTrips();
		trip.setTravelId("T1002");
		// Start and end are millisecond times 1020000 ms apart, which is 17 minutes.
		trip.setStartTime("1500105600000");
		trip.setEndTime("1500106620000");
		trip.setAway("9.16");
		trip.setStartPoint("[22.53639,113.97323]");
		trip.setEndPoint("[22.5439,114.0593]");
		trip.setEndAddress("深圳市福田区福中三路");
		android.content.Intent intent = new android.content.Intent(ctx, ImagePreviewActivitys.class);
		intent.putExtra("travelId", "T1002");
		intent.putExtra("startPoint", "南山区深南大道9037号");
		intent.putExtra("endPoint", "福田区福中三路");
		intent.putExtra("trip", trip);
		ImagePreviewActivitys preview = host.start(ImagePreviewActivitys.class, intent);
		View v = preview.getWindow().getDecorView();
		host.until(() -> text(v, R.id.tv_useTime).length() > 0, 10000);
		assertTrue(text(v, R.id.tv_distanceLoc).length() > 0);
		// The track screen is only started, with no extras, to check that it opens.
		host.start(HistoryStrokeTrack.class, null);
		assertTrue(host.current() instanceof HistoryStrokeTrack);
	}
}
