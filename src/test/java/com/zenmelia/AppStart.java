/*
 * Starts LogoActivity through Host and steps it for a wall-clock window (the start.seconds
 * property, 8 by default). Each new entry of host.shown is printed once, then the screen in front
 * at the end.
 */
package com.zenmelia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): opens the launcher screen the way the host does and lets the app run,
 * printing each screen it shows. Not part of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host host = new Host();
		host.start(LogoActivity.class, null);
		long seconds = Long.getLong("start.seconds", 8);
		int printed = 0;
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end;) {
			host.step();
			for (; printed < host.shown.size(); printed++) {
				System.out.println("screen: " + host.shown.get(printed));
			}
		}
		System.out.println("showing: " + Host.name(host.current()));
	}
}
