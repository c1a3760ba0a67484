/*
 * Acts as the Android system for Robolectric tests. It keeps its own back stack of
 * ActivityControllers, a parallel list of request codes, and a map of running services by class
 * name. Each step idles the main looper for 100 ms of looper time; follow then drains the screen
 * and service starts the app has recorded, drives each app class through its lifecycle, keeps
 * intents for other apps in external, and closes finishing screens, handing their results to the
 * screen below. Tests open screens with start and advance with run, waitFor and until, which bound
 * real time while the looper clock runs ahead. The constructor clears the app's statics and
 * database so each test begins like a fresh install.
 */
package com.zenmelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the part of the Android host for the tests and the start: it runs the main looper while the
 * app works (its own threads run in real time), starts each screen and service the app asks for,
 * and hands a finished screen's result back to the screen that asked for it.
 */
public class Host {
	/**
	 * stack and requestCodes are parallel: index i of requestCodes is the code the screen at index
	 * i was started with, or -1 when no result goes back. launch and close always change both
	 * together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Keyed by class name, so a repeated startService reaches the same instance, as on a device.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents that name no screen of this app (camera, gallery, installer, ...). */
	public final List<Intent> external = new ArrayList<Intent>();
	/** Every screen shown, in order. */
	public final List<String> shown = new ArrayList<String>();
	/**
	 * Increased before each delivered command, so every onStartCommand gets a new start id: 1, 2,
	 * 3 and so on.
	 */
	private int startId;
	/**
	 * The most recently built activity, whose shadow nextStarted reads.
	 */
	private Activity last;

	/** A new host on a fresh app: the app's statics are cleared and the phone gets a device id. */
	public Host() {
		// These statics outlive a test in the same JVM, so user, car, location, session and
		// listeners are cleared before anything starts.
		com.base.BaseApplication.user = null;
		com.base.BaseApplication.car = null;
		com.base.BaseApplication.carLocationInfo = null;
		com.base.BaseApplication.sessionId = null;
		com.base.BaseApplication.isAppOnForeground = true;
		// The app's own activity stack is also a static, and emptying it keeps screens from an
		// earlier test out of it.
		com.base.BaseActivity.getActivityStack().clear();
		com.base.BaseApplication.messages.clear();
		freshDb();
		// A new ANDROID_ID per Host, "86" followed by nanoTime, gives each test its own device id.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "86" + System.nanoTime());
	}

	/** A fresh install's database: xUtils keeps the first test's database open for the whole JVM. */
	public static void freshDb() {
		// getInited returns null when no helper exists yet; then there is nothing to close or
		// delete.
		com.db.IlinDbHelper db = com.db.IlinDbHelper.getInited();
		if (db != null) {
			try {
				db.getDbManager().close();
				// Nulling the private singleton field keeps the closed manager from being reached
				// through the old helper.
				java.lang.reflect.Field instance = com.db.IlinDbHelper.class.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The file is deleted only after its manager is closed.
			org.xutils.x.app().deleteDatabase("baseData.db");
		}
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		// A null intent becomes an empty one, and -1 marks that no result goes back.
		launch(cls, intent == null ? new Intent() : intent, -1);
		// The cast is made before follow, so the returned screen is the one launched even if it
		// has already asked for another. A screen that finishes in onCreate is not on the stack,
		// and the cast then fails.
		T started = cls.cast(current());
		follow();
		return started;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for about ms of real time (the looper's clock runs faster). */
	public void run(long ms) {
		// The loop always steps at least once, even for 0 ms. Each step moves the looper clock 100
		// ms but takes little more than 10 ms of real time, so run(300) moves the looper well over
		// 300 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until a screen of cls is on top, at most ms of real time. */
	public <T extends Activity> T waitFor(Class<T> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The loop stops as soon as a cls screen is on top or real time runs out. Either way the
		// check is made once more, and an error lists every screen shown so far.
		while (!cls.isInstance(current()) && System.currentTimeMillis() < end) {
			step();
		}
		if (!cls.isInstance(current())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but " + name(current()) + " is shown; shown: " + shown);
		}
		return cls.cast(current());
	}

	/** Runs until the condition holds, at most ms of real time. */
	public void until(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before the clock: one already true returns without a step, and
		// one more check is made after the deadline before the error.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met; shown: " + shown + ", on top: " + name(current()));
			}
			step();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		// Returns null when the app has not started that service under this Host.
		return c == null ? null : (T) c.get();
	}

	public void step() {
		// idleFor runs every task due within the next 100 ms of looper time. follow then acts on
		// starts and finishes those tasks caused, and the short sleep lets the app's background
		// threads, which run in real time, make progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		follow();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts, and closes, what the app has asked for since the last step, without running the looper. */
	void follow() {
		// Passes repeat until one changes nothing, because launching or closing a screen can start
		// or finish others.
		boolean changed = true;
		while (changed) {
			changed = false;
			IntentForResult started;
			while ((started = nextStarted()) != null) {
				Class<? extends Activity> cls = appClass(started.intent, Activity.class);
				// An intent with no component, or naming a class not found, goes to external
				// instead of being launched.
				if (cls == null) {
					external.add(started.intent);
				} else {
					launch(cls, started.intent, started.requestCode);
				}
				changed = true;
			}
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> cls = appClass(service, Service.class);
				if (cls != null) {
					ServiceController<? extends Service> c = services.get(cls.getName());
					// A service is built and created once; every later start delivers one more
					// command carrying its intent.
					if (c == null) {
						c = Robolectric.buildService(cls, service).create();
						services.put(cls.getName(), c);
					}
					c.withIntent(service).startCommand(0, ++startId);
				}
				changed = true;
			}
			// The walk goes from top to bottom, so removing index i never shifts the entries still
			// to visit.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					close(i);
					changed = true;
				}
			}
		}
	}

	/** Every start of a screen, from a screen or not, is in the instrumentation's list that a screen's shadow reads. */
	private IntentForResult nextStarted() {
		// A plain Activity is built only when nothing has been launched yet, so that there is a
		// shadow to read from.
		if (last == null) {
			last = Robolectric.buildActivity(Activity.class).get();
		}
		return shadowOf(last).getNextStartedActivityForResult();
	}

	private void launch(Class<? extends Activity> cls, Intent intent, int requestCode) {
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null) {
			// The current top is paused before the new screen is created, matching the platform's
			// order.
			top.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		// last points at the new screen before create runs, so starts it makes in onCreate are
		// read on the next pass.
		last = c.get();
		c.create();
		shown.add(cls.getSimpleName());
		if (c.get().isFinishing()) {
			// finished in onCreate: only onDestroy follows, and the caller comes back
			c.destroy();
			if (top != null) {
				// The caller gets the result at once and resumes unless it is finishing too. The
				// short-lived screen never enters the stack or requestCodes.
				result(top, requestCode, c.get());
				if (!top.get().isFinishing()) {
					top.resume();
				}
			}
			return;
		}
		// Only screens that survive create are pushed, and the old top is stopped after the new
		// one is visible.
		c.start().postCreate(null).resume().visible();
		stack.add(c);
		requestCodes.add(requestCode);
		if (top != null) {
			top.stop();
		}
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		// There are three cases. A screen below the top is only destroyed, since it was already
		// stopped. The last screen left is paused, stopped and destroyed. A top screen with a
		// parent hands its result to that parent.
		if (i < stack.size() || stack.isEmpty()) {
			(i < stack.size() ? c : c.pause().stop()).destroy();
			return;
		}
		ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
		c.pause();
		result(parent, requestCode, c.get());
		if (!parent.get().isFinishing()) {
			// The result is delivered before restart and resume, so onActivityResult runs before
			// the parent's onResume. A parent that is itself finishing is not resumed and is
			// closed on follow's next pass.
			parent.restart().resume();
		}
		c.stop().destroy();
	}

	private static void result(ActivityController<? extends Activity> parent, int requestCode, Activity child) {
		// Negative request codes, such as the -1 from start, send no result.
		if (requestCode >= 0) {
			shadowOf(parent.get()).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
	}

	private <T> Class<? extends T> appClass(Intent intent, Class<T> type) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			return null;
		}
		try {
			// asSubclass throws ClassCastException when the named class is not of the given type;
			// only a missing class returns null.
			return Class.forName(component.getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** GET on the backend stand-in's admin endpoint, straight (not through the proxy). */
	public static String admin(String path) throws Exception {
		// NO_PROXY keeps this call off any proxy the JVM is set to use.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/admin/" + path).openConnection(java.net.Proxy.NO_PROXY);
		// The delimiter \A makes the whole body one token, and an empty body gives "".
		try (java.io.InputStream in = c.getInputStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	public static String name(Activity a) {
		return a == null ? "nothing" : a.getClass().getSimpleName();
	}
}
