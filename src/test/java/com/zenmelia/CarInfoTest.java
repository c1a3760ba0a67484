/*
 * Covers the car screens under Robolectric against the backend: the condition panel, the brand,
 * model and year pickers, and the driving-habits page with its radar. A SurfaceView shadow gives
 * each surface a holder that is created only after layout and keeps every posted canvas, so tests
 * can wait for frames and read what was drawn. The car record is read through
 * RemoteControlTest.car(). RemoteControlTest.openTab opens tabs as the logged-in account, and
 * PushTest waits for the push channel. Changes made by an admin push are undone in finally.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static com.zenmelia.RemoteControlTest.car;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.DriveHabitsBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarevex.CarVideoFragment;
import com.quarevex.MyDrivingHabitsFragment;
import com.utils.UtilSharedPreference;
import com.view.MySurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The car condition panel, the car model, driving habits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarInfoTest.DrawingSurfaceView.class)
public class CarInfoTest {

	/**
	 * The host's part for a SurfaceView: its surface is created once the view is laid out, and it hands
	 * out a canvas to draw a frame on, as a device does (one locked canvas at a time; posting any
	 * other canvas is refused).
	 */
	@Implements(SurfaceView.class)
	public static class DrawingSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, so every getHolder call returns the same surface and the
		 * same recorded frames.
		 */
		final Surface holder = new Surface();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * An inner class, so it can read the shadow's realView and tell when layout has given the
		 * view a width.
		 */
		public class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
			boolean created;
			Canvas locked;
			/**
			 * Every canvas posted through unlockCanvasAndPost, in order; tests wait on its size
			 * and read frames by index.
			 */
			final ArrayList<Canvas> frames = new ArrayList<Canvas>();

			@Override
			public void addCallback(final SurfaceHolder.Callback callback) {
				super.addCallback(callback);
				// Adding a callback starts the wait for layout, so a callback added before layout
				// still gets surfaceCreated later.
				created(callback);
			}

			void created(final SurfaceHolder.Callback callback) {
				// Checks every 16 ms on the main looper; while the width is zero it reschedules
				// itself, so a view never laid out never gets surfaceCreated.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (realView.getWidth() > 0) {
						created = true;
						callback.surfaceCreated(this);
					} else {
						created(callback);
					}
				}, 16);
			}

			@Override
			public Canvas lockCanvas() {
				// Null before creation and while a canvas is still locked, so drawing code has to
				// cope with a missing canvas.
				if (!created || locked != null) return null;
				// Each frame gets a fresh 600 by 600 bitmap, so a frame's canvas history holds
				// only what was drawn on it.
				locked = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
				return locked;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// Posting a canvas other than the locked one throws; posting clears the lock so
				// the next lockCanvas succeeds.
				if (canvas != locked) throw new IllegalArgumentException("canvas was not locked");
				locked = null;
				frames.add(canvas);
			}
		}
	}

	static DrawingSurfaceView.Surface surface(View view) {
		// The cast holds for any SurfaceView here, because the @Config on this class registers
		// DrawingSurfaceView.
		return ((DrawingSurfaceView) Shadow.extract(view)).holder;
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		// Depth-first: a fragment is checked before its children, and the first match in that
		// order is returned; null if none.
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) return (T) f;
			T inner = find(f.getChildFragmentManager(), cls);
			if (inner != null) return inner;
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void conditionPanelShowsTheCarAndFollowsPush006() throws Exception {
		Host host = new Host();
		JsonObject car = car();
		// The voltage as the backend holds it, so the expected text follows the car's stored
		// value.
		String volts = car.get("cellVol").getAsString();
		int engineFaults = 0;
		for (JsonElement f : car.getAsJsonArray("faults")) {
			if ("发动机系统".equals(f.getAsJsonObject().get("system").getAsString())) engineFaults++;
		}
		// The log length before the tab opens, so PushTest only looks at what is written after it.
		long logStart = RemoteControlTest.SERVER_LOG.length();
		MainActivity main = RemoteControlTest.openTab(host, R.id.main2);
		View panel = find(main.getSupportFragmentManager(), CarVideoFragment.class).getView();
		host.until(() -> text(panel, R.id.batteryVoltage_value).equals(volts + "V"), 10000);
		// At 12.5 V or more the battery reads normal: 12.4 gives abnormal, 12.9 normal.
		assertEquals(Double.parseDouble(volts) < 12.5 ? "异常" : "正常", text(panel, R.id.batteryVoltage_state));
		assertEquals(engineFaults == 0 ? "正常" : "异常", text(panel, R.id.tv_engineCoolinTemperatur));
		// The push is sent only after PushTest sees it reach accountId 10001 in the log since
		// logStart.
		PushTest.untilPushReaches(host, "10001", logStart);
		try {
			// The battery is charged: the car pushes its new condition (006) and the panel follows.
			admin("push?account=13800138000&code=006&cellVol=12.9");
			host.until(() -> text(panel, R.id.batteryVoltage_value).equals("12.9V"), 10000);
			assertEquals("正常", text(panel, R.id.batteryVoltage_state));
		} finally {
			// Restores the original voltage even when a check fails, since other tests read the
			// same car.
			admin("push?account=13800138000&code=006&cellVol=" + volts);
		}
	}

	@Test
	public void carModelIsSetFromTheShippedDatabase() throws Exception {
		Host host = new Host();
		RemoteControlTest.openTab(host, R.id.main0); // logged in
		// A brand other than the current one, so saving it is a visible change.
		String brand = "丰田".equals(car().get("brand").getAsString()) ? "本田" : "丰田";
		CalibrationModelsActivity brands = host.start(CalibrationModelsActivity.class, null);
		ListView brandList = (ListView) brands.findViewById(R.id.lv_carbrand);
		ListAdapter a = brandList.getAdapter();
		int row = -1;
		for (int i = 0; i < a.getCount(); i++) {
			// Every row is scanned; row stays -1 if the brand is missing, and the click below then
			// fails.
			if (text(a.getView(i, null, brandList), R.id.tv_carmodel).equals(brand)) row = i;
		}
		assertEquals(6, a.getCount());
		a.getView(row, null, brandList).findViewById(R.id.ll_carmodel).performClick();
		CarVehicleStyleActivity models = host.waitFor(CarVehicleStyleActivity.class, 5000);
		assertEquals(brand, text(models.getWindow().getDecorView(), R.id.tv_name_car));
		ListView modelList = (ListView) models.findViewById(R.id.lv_carmode);
		String model = text(modelList.getAdapter().getView(0, null, modelList), R.id.tv_carmodel);
		modelList.getAdapter().getView(0, null, modelList).findViewById(R.id.ll_carmodel).performClick();
		// Choosing a model opens the year dialog, taken as the latest dialog.
		Dialog years = ShadowDialog.getLatestDialog();
		ListView yearList = (ListView) years.findViewById(R.id.lv_carmode);
		assertTrue(yearList.getAdapter().getCount() > 0);
		String year = ((com.bean.CarModel) yearList.getAdapter().getItem(0)).getName();
		yearList.performItemClick(null, 0, 0);
		years.findViewById(R.id.tv_true).performClick();
		// The models screen finishing marks the choice as sent; the car is then read back from the
		// backend.
		host.until(() -> models.isFinishing() || models.isDestroyed(), 10000);
		JsonObject after = car();
		assertEquals(Arrays.asList(brand, model, year),
				Arrays.asList(after.get("brand").getAsString(), after.get("type").getAsString(), after.get("productYear").getAsString()));
		assertTrue(brands.isFinishing() || brands.isDestroyed());
		// The brand screen finishes too, and the brand name is kept in preferences under carName.
		assertEquals(brand, UtilSharedPreference.getStringValue(brands, "carName"));
	}

	@Test
	public void aYearChosenForOneModelIsNotSentWithAnother() throws Exception {
		Host host = new Host();
		RemoteControlTest.openTab(host, R.id.main0); // logged in
		CarVehicleStyleActivity models = host.start(CarVehicleStyleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CarVehicleStyleActivity.class).putExtra("carName", "大众"));
		ListView modelList = (ListView) models.findViewById(R.id.lv_carmode);
		// a year picked for 速腾, then that dialog closed
		modelList.getAdapter().getView(1, null, modelList).findViewById(R.id.ll_carmodel).performClick();
		Dialog other = ShadowDialog.getLatestDialog();
		((ListView) other.findViewById(R.id.lv_carmode)).performItemClick(null, 0, 0);
		// Closing with tv_exit instead of confirming has to discard the year picked in this
		// dialog.
		other.findViewById(R.id.tv_exit).performClick();
		// 朗逸 confirmed without a year
		modelList.getAdapter().getView(0, null, modelList).findViewById(R.id.ll_carmodel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_true).performClick();
		host.until(() -> models.isFinishing() || models.isDestroyed(), 10000);
		JsonObject after = car();
		assertEquals("朗逸", after.get("type").getAsString());
		// The other model's year was not carried over: productYear is empty.
		assertEquals("", after.get("productYear").getAsString());
	}

	/** Tab 3 "我的行程", page "驾车习惯", as the demo account. */
	static MyDrivingHabitsFragment habitsPage(Host host) {
		MainActivity main = RemoteControlTest.openTab(host, R.id.main3);
		main.findViewById(R.id.linear_habits).performClick();
		// One step, so the fragment transaction is committed before the fragment is searched for.
		host.step();
		return find(main.getSupportFragmentManager(), MyDrivingHabitsFragment.class);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void drivingHabitsListRadarAndDetails() throws Exception {
		Host host = new Host();
		MyDrivingHabitsFragment habits = habitsPage(host);
		View page = habits.getView();
		ListView list = (ListView) page.findViewById(R.id.xListView);
		// The trips' habits (10 a page) replace the 20 placeholder rows shown while loading, and the radar is redrawn.
		host.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() <= 10
				&& !text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_start).startsWith("起点位置"), 10000);
		DrawingSurfaceView.Surface chart = surface(page.findViewById(R.id.surface));
		// The radar needs a posted frame first, so the frame count below has a baseline.
		host.until(() -> chart.frames.size() > 0, 5000);
		// Tapping a trip draws its radar again, on a fresh frame.
		int frames = chart.frames.size();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The redraw is synchronous: exactly one more frame is posted before performItemClick
		// returns.
		assertEquals(frames + 1, chart.frames.size());
		// Under the radar the trips show on screen; a row swiped to the left opens, and its delete removes it.
		int trips = list.getAdapter().getCount();
		View row = list.getChildAt(list.getHeaderViewsCount());
		// The first trip row must sit fully within the list's height, below the radar.
		assertTrue(row != null && row.getBottom() <= list.getHeight());
		float y = row.getTop() + row.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at x 600, then move and up at x 200: a 400 px swipe to the left at the row's
			// middle height.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 600 : 200, y, 0));
		}
		assertEquals("打开=0", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.btn_delete).performClick();
		// host.run(700) lets the delete finish; the adapter then has one row fewer.
		host.run(700);
		assertEquals(trips - 1, list.getAdapter().getCount());
		page.findViewById(R.id.surface).performClick();
		MyHabitsActivity radar = host.waitFor(MyHabitsActivity.class, 5000);
		// The radar screen gets the trip's DriveHabitsBean as the serializable extra bean.
		DriveHabitsBean bean = (DriveHabitsBean) radar.getIntent().getSerializableExtra("bean");
		assertEquals(text(page, R.id.tv_mileage), text(radar.getWindow().getDecorView(), R.id.tv_mileage));
		// Tap the radar's 安全 label: the safety details.
		MySurfaceView view = (MySurfaceView) radar.findViewById(R.id.surface);
		host.until(() -> !surface(view).frames.isEmpty(), 5000);
		// Taps where the safety label was drawn on the first frame, found through label.
		float[] at = label(surface(view).frames.get(0), "安全");
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		MybabitsDetaileAvtivity details = host.waitFor(MybabitsDetaileAvtivity.class, 5000);
		assertEquals("安全", text(details.getWindow().getDecorView(), R.id.tv_tag));
		assertEquals("得分 :  " + bean.getSafety() + "分", text(details.getWindow().getDecorView(), R.id.tv_score));
		// One child view is added per safety entry.
		assertEquals(bean.getListSafety().size(), ((android.view.ViewGroup) details.findViewById(R.id.linear_add)).getChildCount());
		// The check/habit chooser opens by intent and answers each choice.
		CarCheckHabitActivity chooser = host.start(CarCheckHabitActivity.class, null);
		chooser.findViewById(R.id.car1).performClick();
		assertEquals("驾车习惯", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drivingHabitsShowOnlyTheAccountsRecords() throws Exception {
		Host host = new Host();
		MyDrivingHabitsFragment habits = habitsPage(host);
		ListView list = (ListView) habits.getView().findViewById(R.id.xListView);
		java.util.concurrent.Callable<Integer> rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// The first trip row's start text, read below the list's headers.
		java.util.concurrent.Callable<String> first = () -> text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_start);
		// Loaded once the first row no longer shows the placeholder text.
		host.until(() -> rows.call() > 0 && !first.call().startsWith("起点位置"), 10000);
		int loaded = rows.call();
		// the next page adds to the trips already shown
		habits.onLoadMore();
		host.run(1000);
		// A next page never removes rows, and the total stays under the 20 placeholder rows, so
		// the placeholders did not come back.
		assertTrue(rows.call() >= loaded && rows.call() < 20);
		assertTrue(first.call(), !first.call().startsWith("起点位置"));
		// a reload that cannot reach the backend shows no made-up trips
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		habits.onRefresh();
		host.run(1000);
		// With no network the reload leaves zero rows rather than placeholders.
		assertEquals(0, (int) rows.call());
	}

	static float[] label(Canvas frame, String text) {
		ShadowLegacyCanvas c = (ShadowLegacyCanvas) Shadow.extract(frame);
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = c.getDrawnTextEvent(i);
			// The first drawn text that matches, moved 5 px right and 5 px up from its baseline
			// origin, so the point falls on the glyphs; no match fails the test.
			if (text.equals(e.text)) return new float[] { e.x + 5, e.y - 5 };
		}
		throw new AssertionError("no label " + text);
	}

	@Test
	public void radarPlotsEachScoreOnItsOwnAxis() throws Exception {
		Host host = new Host();
		DriveHabitsBean bean = new DriveHabitsBean();
		// Prediction, civilization and control share 60, so only safety at 80 and escort at 40
		// differ.
		bean.setPrediction(60);
		bean.setSafety(80);
		bean.setCivilization(60);
		bean.setControl(60);
		bean.setEscortcar(40);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHabitsActivity.class);
		intent.putExtra("bean", bean);
		MyHabitsActivity radar = host.start(MyHabitsActivity.class, intent);
		View view = radar.findViewById(R.id.surface);
		host.until(() -> !surface(view).frames.isEmpty(), 5000);
		ShadowLegacyCanvas frame = (ShadowLegacyCanvas) Shadow.extract(surface(view).frames.get(0));
		// The score points are the last five circles: 护车, 预判, 文明, 安全, 操控.
		int n = frame.getCirclePaintHistoryCount();
		// n - 4 is the prediction point on the vertical axis, so its x is the chart's center x.
		float center = frame.getDrawnCircle(n - 4).centerX; // 预判 sits on the vertical axis
		// n - 5 is the escort point, left of center, so its distance is center minus its x.
		float escortcar = center - frame.getDrawnCircle(n - 5).centerX;
		// n - 2 is the safety point, right of center.
		float safety = frame.getDrawnCircle(n - 2).centerX - center;
		// 80 / 40 = 2: a radius proportional to the score gives a distance ratio of 2, within
		// 0.05.
		assertEquals(80f / 40f, safety / escortcar, 0.05f);
	}
}
