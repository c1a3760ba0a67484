/*
 * Drives the car health-check screens under Robolectric and compares what they show with the car
 * JSON that car() returns. Each test builds a fresh Host and usually reaches the check page
 * through carTestPage, which opens the car tab, switches it to its check page and finds the
 * CarTestFragment among the tab's child fragments. Answers come from network threads and pushes,
 * so every expectation is polled with host.until or host.waitFor, never read once. The exams array
 * is read newest first, and the faults array holds what is left to clear. The helpers text and
 * inner read a TextView's text and unwrap a list adapter that has header or footer views.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static com.zenmelia.RemoteControlTest.car;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarevex.CarTestFragment;
import com.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Health-check summary, a new check, history, a past report, fault codes. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

	/** Tab 2 "我的爱车", page "体检": the latest check's summary. */
	static View carTestPage(Host host) {
		// openTab brings the main screen up on tab main2. Tapping tv_test then switches that tab
		// to its check page, and one step lets the fragment transaction run before the search.
		MainActivity main = RemoteControlTest.openTab(host, R.id.main2);
		main.findViewById(R.id.tv_test).performClick();
		host.step();
		// The tab's fragment is tagged "2" in the main screen's manager and holds its pages as
		// child fragments, so only the child list is searched. If no CarTestFragment is attached,
		// the test fails here instead of getting null back.
		for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().getFragments()) {
			if (f instanceof CarTestFragment) return f.getView();
		}
		throw new AssertionError("no CarTestFragment");
	}

	/**
	 * The id must name a TextView: a missing view throws NullPointerException and another view
	 * type throws ClassCastException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ListAdapter inner(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Once header or footer views are added, the list wraps its adapter in a
		// HeaderViewListAdapter, and that wrapper's count includes those views. Unwrapping gives
		// the number of data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void summaryShowsTheLatestCheck() throws Exception {
		Host host = new Host();
		// Element 0 of exams is taken as the latest check, which is the one the summary page is
		// expected to show.
		JsonObject latest = car().getAsJsonArray("exams").get(0).getAsJsonObject();
		View page = carTestPage(host);
		// The summary is loaded asynchronously, so the score is awaited first. Once it matches,
		// the other fields of the same answer are read without waiting.
		host.until(() -> text(page, R.id.tv_score).equals(latest.get("score").getAsString()), 10000);
		// time is in epoch milliseconds. Both formats use the JVM's default zone, unlike the past
		// report, which is compared in Asia/Shanghai.
		Date time = new Date(latest.get("time").getAsLong());
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(time), text(page, R.id.tv_year));
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(time), text(page, R.id.tv_time));
		// problems is compared as a string, the way the page prints it.
		assertEquals(latest.get("problems").getAsString(), text(page, R.id.tv_trouble_count));
	}

	@Test
	public void checkRunsOnTheCarAndShowsItsResult() throws Exception {
		Host host = new Host();
		// Counting before the check lets the test prove that exactly one exam was added.
		int before = car().getAsJsonArray("exams").size();
		// The current length of SERVER_LOG marks where this test's log starts, so later searches
		// see only entries written after it.
		long logStart = RemoteControlTest.SERVER_LOG.length();
		View page = carTestPage(host);
		// the car's answer comes by push
		PushTest.untilPushReaches(host, "10001", logStart);
		// The check button is tapped only after PushTest.untilPushReaches has found "10001" in the
		// log since logStart, because the check's result reaches the app by push.
		page.findViewById(R.id.btn_test).performClick();
		// waitFor keeps stepping the looper and Host.follow until the started
		// CarHealthCheckUpsActivity is on top, or fails after 5000 ms.
		CarHealthCheckUpsActivity check = host.waitFor(CarHealthCheckUpsActivity.class, 5000);
		Button ok = (Button) check.findViewById(R.id.btn_ok);
		// The car answers by push 004 a few seconds later; then the result is fetched and shown.
		host.until(() -> ok.getText().toString().equals("完成"), 20000);
		// The new exam is expected at index 0, which both the count check and the reads below rely
		// on.
		JsonArray exams = car().getAsJsonArray("exams");
		assertEquals(before + 1, exams.size());
		JsonObject exam = exams.get(0).getAsJsonObject();
		ListView list = (ListView) check.findViewById(R.id.listView);
		// Rows appear only after the result is fetched, so the test waits until there is one row
		// per entry of the exam's list array.
		host.until(() -> list.getAdapter().getCount() == exam.getAsJsonArray("list").size(), 10000);
		// The score sits in the view placed in fragment_container, so the lookup is limited to
		// that view.
		assertEquals(exam.get("score").getAsString(), text(check.findViewById(R.id.fragment_container), R.id.tv_score));
		ok.performClick();
		host.step();
		// Either flag counts as closed, because Host.follow may already have destroyed the screen
		// by the time step returns.
		assertTrue(check.isFinishing() || check.isDestroyed());
	}

	@Test
	public void aCheckWithNoAnswerTimesOut() throws Exception {
		Host host = new Host();
		// A check was asked for 50 s ago: the screen waits out the 10 s left, then gives up.
		UtilSharedPreference.saveLong(RuntimeEnvironment.getApplication(), "car_test_time", System.currentTimeMillis() - 50000);
		// car_test_time holds when a check was requested. Setting it to 50000 ms ago leaves 10 s
		// of a 60 s wait, which the screen counts down on its button.
		CarHealthCheckUpsActivity check = host.start(CarHealthCheckUpsActivity.class, null);
		Button ok = (Button) check.findViewById(R.id.btn_ok);
		// This is read right after start, before any countdown tick has run on the looper.
		assertEquals("正在检测,请稍等(9)", ok.getText().toString());
		// 5000 ms of real time is enough because each step advances the looper by 100 ms: the 10 s
		// mark is reached after about 100 steps of a little over 10 ms each.
		host.until(() -> ok.getText().toString().equals("无体检信息返回!"), 5000);
		// Giving up also resets the stored request time to 0, so the screen does not resume the
		// wait on a later visit.
		assertEquals(0, UtilSharedPreference.getLongValue(check, "car_test_time"));
	}

	@Test
	public void historyPagesUpToTheLastAndARowOpensThatCheck() throws Exception {
		Host host = new Host();
		JsonArray exams = car().getAsJsonArray("exams");
		View page = carTestPage(host);
		page.findViewById(R.id.btn_history).performClick();
		HealthHistoryActivity history = host.waitFor(HealthHistoryActivity.class, 5000);
		PullToRefreshListView ptr = (PullToRefreshListView) history.findViewById(R.id.listview);
		ListView lv = ptr.getRefreshableView();
		// A page holds at most 15 checks: with 20 exams the first page lists 15, with 7 it lists
		// all 7.
		host.until(() -> inner(lv).getCount() == Math.min(15, exams.size()), 10000);
		// Pull up for the next page until every check is listed, and once more past the last page.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// mOnRefreshListener2 is private in PullToRefreshBase. Reading it by reflection lets the
		// test call the pull callbacks directly instead of faking drag gestures.
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		// (size + 14) / 15 is the page count rounded up: 31 exams give 3 pages, so the loop pulls
		// up twice, and a single page needs no pull.
		for (int pages = (exams.size() + 14) / 15; pages > 1; pages--) {
			int shown = inner(lv).getCount();
			pull.onPullUpToRefresh(ptr);
			// shown is captured anew for each pull, so every pull must add rows beyond those
			// already listed.
			host.until(() -> inner(lv).getCount() > shown, 10000);
		}
		assertEquals(exams.size(), inner(lv).getCount());
		long logStart = RemoteControlTest.SERVER_LOG.length();
		// A pull past the last page must still reach the backend (car-exam-list appears in the new
		// log) yet add no rows. The 300 ms run gives a late reply time to be applied before the
		// count is checked.
		pull.onPullUpToRefresh(ptr);
		host.until(() -> RemoteControlTest.newLog(logStart).contains("car-exam-list"), 10000);
		host.run(300);
		assertEquals(exams.size(), inner(lv).getCount());
		// pulled down while a later page is on its way: that page's (empty) answer is not taken for the first
		long pullStart = RemoteControlTest.SERVER_LOG.length();
		pull.onPullUpToRefresh(ptr);
		pull.onPullDownToRefresh(ptr);
		// The test waits for the request to be logged, then runs 300 ms so that both replies are
		// applied before the rows are counted.
		host.until(() -> RemoteControlTest.newLog(pullStart).contains("car-exam-list"), 10000);
		host.run(300);
		assertEquals(exams.size(), inner(lv).getCount());
		// The oldest check listed opens in the check screen, fetched by its id.
		int last = exams.size() - 1;
		// last is the highest position, the oldest check, because the list keeps the newest-first
		// order of exams.
		JsonObject exam = exams.get(last).getAsJsonObject();
		// getView builds the row for that position directly, so the click reaches its layout
		// listener even when the row is off screen.
		inner(lv).getView(last, null, lv).findViewById(R.id.layout).performClick();
		CarHealthCheckUpsActivity check = host.waitFor(CarHealthCheckUpsActivity.class, 5000);
		ListView rows = (ListView) check.findViewById(R.id.listView);
		host.until(() -> rows.getAdapter().getCount() == exam.getAsJsonArray("list").size(), 10000);
		assertEquals(exam.get("score").getAsString(), text(check.findViewById(R.id.fragment_container), R.id.tv_score));
		// A past check opens with the button already showing "完成" rather than a countdown.
		assertEquals("完成", text(check.findViewById(R.id.fragment_container), R.id.btn_ok));
	}

	@Test
	public void pastReportShowsThatCheck() throws Exception {
		Host host = new Host();
		// The tab is opened only so that a user is logged in; the report screen is then started
		// directly with its extras.
		RemoteControlTest.openTab(host, R.id.main2); // logged in
		JsonObject exam = car().getAsJsonArray("exams").get(0).getAsJsonObject();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHistoryTestReport.class);
		// The screen receives the check's id and its score as extras, the way a caller starts it.
		intent.putExtra("checkId", exam.get("id").getAsString());
		intent.putExtra("score", exam.get("score").getAsInt());
		ActivityHistoryTestReport report = host.start(ActivityHistoryTestReport.class, intent);
		// the date and the time of day, as the backend (in China's time zone) writes them
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fixing the zone makes the expected strings independent of the JVM's default zone.
		format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		// Splitting at the single space gives the yyyy-MM-dd part in time[0] and the HH:mm:ss part
		// in time[1].
		String[] time = format.format(new Date(exam.get("time").getAsLong())).split(" ");
		host.until(() -> text(report.getWindow().getDecorView(), R.id.tv_data).equals(time[0]), 10000);
		// The time of day is expected in the view with id car_ico.
		assertEquals(time[1], text(report.getWindow().getDecorView(), R.id.car_ico));
		// every system's rows, and the check's score
		ListView list = (ListView) report.findViewById(R.id.listView);
		// The row count must equal the size of the exam's list array, one row per checked item.
		assertEquals(exam.getAsJsonArray("list").size(), list.getAdapter().getCount());
		assertEquals(exam.get("score").getAsString(), text(report.getWindow().getDecorView(), R.id.tv_score));
		// a fault's row reused for a normal item shows the normal colour, not the fault's orange
		com.adapter.HealthCheckAdapter rows = new com.adapter.HealthCheckAdapter(report, java.util.Arrays.asList(
				new com.bean.CarHealthBean("安全系统", "", 1, 0), new com.bean.CarHealthBean("安全系统", "胎压传感器故障", 1, -3),
				new com.bean.CarHealthBean("安全系统", "安全气囊", 0, 0)));
		// Row 1 (a fault, score -3) is built first and its view is passed as convertView for row 2
		// (score 0). This checks that reusing a view resets its text colour.
		View row = rows.getView(2, rows.getView(1, null, list), list);
		assertEquals(android.graphics.Color.parseColor("#6cd2d0"), ((TextView) row.findViewById(R.id.tv_type)).getCurrentTextColor());
	}

	@Test
	public void faultCodesAreListedAndCleared() throws Exception {
		Host host = new Host();
		// Sends push code 006 for this account through the admin endpoint. The fault argument,
		// three colon-separated parts, is URL-encoded because it holds non-ASCII text.
		admin("push?account=13800138000&code=006&fault=" + java.net.URLEncoder.encode("安全系统:胎压传感器故障:3", "UTF-8"));
		View page = carTestPage(host);
		JsonObject latest = car().getAsJsonArray("exams").get(0).getAsJsonObject();
		// The fault screen is expected to list one row for each item of the latest exam whose
		// score is non-zero.
		int faults = 0;
		for (JsonElement row : latest.getAsJsonArray("list")) {
			if (row.getAsJsonObject().get("score").getAsInt() != 0) faults++;
		}
		// The trouble-count container is tapped only after it becomes visible, since it is filled
		// in asynchronously.
		host.until(() -> page.findViewById(R.id.trouble_count_container).getVisibility() == View.VISIBLE, 10000);
		page.findViewById(R.id.trouble_count_container).performClick();
		CarMachineClearFault screen = host.waitFor(CarMachineClearFault.class, 5000);
		ListView lv = (ListView) screen.findViewById(R.id.lv_fault);
		// The lambda below can only capture effectively final variables, and faults changes in the
		// loop, so its value is copied into expected.
		int expected = faults;
		host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == expected, 10000);
		screen.findViewById(R.id.btn_clear).performClick();
		// the confirmation comes once the car has cleared its faults
		host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		// By the time the confirmation shows, the backend's faults array is already empty.
		assertEquals(0, car().getAsJsonArray("faults").size());
		// The dialog's window has its own btn_clear. Tapping it dismisses the dialog and finishes
		// the screen, and step lets Host.follow close that screen.
		sure.getWindow().findViewById(R.id.btn_clear).performClick();
		host.step();
		assertFalse(sure.isShowing());
		assertTrue(screen.isFinishing() || screen.isDestroyed());
		// Nothing left to clear: the car refuses the second clear, and the screen says so instead of confirming.
		page.findViewById(R.id.trouble_count_container).performClick();
		// The second visit reuses the same page, whose container is still visible.
		CarMachineClearFault again = host.waitFor(CarMachineClearFault.class, 5000);
		// The log mark lets the check below find the car's refusal among entries written after the
		// second tap.
		long logStart = RemoteControlTest.SERVER_LOG.length();
		again.findViewById(R.id.btn_clear).performClick();
		host.until(() -> "没有故障码".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(RemoteControlTest.newLog(logStart).contains("-> 01 没有故障码"));
		// The latest dialog is still the first visit's instance, so no new confirmation was shown.
		assertTrue(ShadowDialog.getLatestDialog() == sure);
		assertEquals(0, car().getAsJsonArray("faults").size());
	}
}
