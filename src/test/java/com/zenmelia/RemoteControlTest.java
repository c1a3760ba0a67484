/*
 * Drives the remote-control tab of the main screen and checks the outcome against the car state
 * from Host.admin("state") or against the server log. openTab stores a saved login in shared
 * preferences before starting LogoActivity, so the launcher lands on MainActivity, and then taps
 * the tab. page then finds the wanted child fragment inside the tab fragment tagged "1". car,
 * controls and control read fresh state on every call, so a test reads a before-value first and
 * polls until it changes, while the engine-off test reads only the log written after its commit.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.bean.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarevex.ControlCenterFragment;
import com.quarevex.ControlDoorWindowFragment;
import com.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Remote control (tab 1) sends the chosen changes to the car (menu-file). */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	/**
	 * newLog reads this file from a given offset, so a test records the length before acting and
	 * then sees only the lines its own command produced.
	 */
	static final File SERVER_LOG = new File("stubs/server/target/server.log");

	/** Saved demo login: the launcher logs in silently and opens the main screen; then the tab. */
	static MainActivity openTab(Host host, int tabId) {
		// The user and the logged-in flag must be in preferences before the launcher starts,
		// because that is what sends it to the silent login instead of the login screen.
		Context ctx = RuntimeEnvironment.getApplication();
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		host.start(LogoActivity.class, null);
		MainActivity main = host.waitFor(MainActivity.class, 20000);
		host.run(150); // the tab bar ignores a tap within 100 ms of the last change
		main.findViewById(tabId).performClick();
		// Runs the work the tab click posted before callers look up the tab fragment.
		host.step();
		return main;
	}

	static MainActivity openControlTab(Host host) {
		return openTab(host, R.id.main1);
	}

	/** The demo account's car in the stand-in's state. */
	static JsonObject car() throws Exception {
		// Takes the first car of the state's cars array; a missing or empty array ends the test
		// with an exception rather than an assertion.
		return new Gson().fromJson(admin("state"), JsonObject.class).getAsJsonArray("cars").get(0).getAsJsonObject();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
		// A missing or hidden tab fails here with a message instead of as a null pointer further
		// on.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("1");
		assertTrue("remote-control tab shown", tab != null && tab.isVisible());
		// Returns the first child fragment of the requested class and skips the other pages; if
		// none matches, the test fails with the class name.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return (T) f;
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	static JsonObject controls() throws Exception {
		return car().getAsJsonObject("controls");
	}

	/**
	 * An absent key gives null, and a caller's get("value") on it then throws.
	 */
	static JsonObject control(String key) throws Exception {
		return controls().getAsJsonObject(key);
	}

	@Test
	public void doorCommandChangesTheCar() throws Exception {
		Host host = new Host();
		MainActivity main = openControlTab(host);
		View page = page(main, ControlDoorWindowFragment.class).getView();
		// A control the car cannot operate looks it, on the left as on the right.
		for (int id : new int[] { R.id.rela_left_door_1, R.id.rela_right_door_0 }) {
			// Compares the resource the background drawable was created from, not its pixels.
			assertEquals(R.mipmap.control_btn_bg_error, shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId());
		}
		// The page starts with the left front door open; the command sends every door's state.
		boolean before = control("leftDoorFront").get("value").getAsBoolean();
		// Flip the car's left front door: close it on the page, or leave it open and change another.
		page.findViewById(before ? R.id.rela_left_door_0 : R.id.rela_right_door_1).performClick();
		Button commit = (Button) page.findViewById(R.id.btn_commit);
		// Either click makes exactly one pending change, and the count in the button label shows
		// it.
		assertEquals("执行操作(1)项", commit.getText().toString());
		commit.performClick();
		// Taken right after the commit, so the latest dialog is the one the commit opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Polls the car state until the door value differs from the one read before the click,
		// with a limit of 10000 ms.
		host.until(() -> control("leftDoorFront").get("value").getAsBoolean() != before, 10000);
		// Leaving the screen closes the dialog with it.
		main.finish();
		// Lets the finish run through the lifecycle before the dialog is checked.
		host.follow();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void airConditioningWithEngineOffIsRefusedByTheCar() throws Exception {
		Host host = new Host();
		MainActivity main = openControlTab(host);
		// Switches the tab from the door page to the centre page.
		main.findViewById(R.id.tv_center).performClick();
		host.step();
		View page = page(main, ControlCenterFragment.class).getView();
		JsonObject before = controls();
		// The log length before the commit, so newLog later returns only the server lines for this
		// command.
		long logStart = SERVER_LOG.length();
		// The page starts with the engine off and wind 5: ask for another wind speed than the car's.
		boolean up = before.getAsJsonObject("windSpeed").get("value").getAsDouble() != 6;
		page.findViewById(up ? R.id.tv_wind_up : R.id.tv_wind_down).performClick();
		Button commit = (Button) page.findViewById(R.id.btn_commit);
		assertEquals("执行操作(1)项", commit.getText().toString());
		commit.performClick();
		// A one-slot array lets the lambda hand out the last log text it read, for use as the
		// assertion message.
		String[] reply = new String[1];
		host.until(() -> (reply[0] = newLog(logStart)).contains("menu-file"), 10000);
		// The refusal code and its message must appear in the server's logged reply.
		assertTrue(reply[0], reply[0].contains("-> 05 请先启动发动机"));
		// Comparing the whole controls object as a string shows that the refused command changed
		// nothing.
		assertEquals(before.toString(), controls().toString());
	}

	/**
	 * Reads the bytes from offset from to the current end of the log and decodes them as UTF-8.
	 */
	static String newLog(long from) throws Exception {
		try (java.io.RandomAccessFile log = new java.io.RandomAccessFile(SERVER_LOG, "r")) {
			byte[] since = new byte[(int) (log.length() - from)];
			log.seek(from);
			log.readFully(since);
			return new String(since, StandardCharsets.UTF_8);
		}
	}
}
