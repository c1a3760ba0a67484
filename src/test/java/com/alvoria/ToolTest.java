/*
 * Sets the default time zone so that local time is close to noon, then checks the text
 * Tool.getTimePassed returns for dates around now. The @After method puts the original zone back
 * so other tests are unaffected.
 */
package com.alvoria;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Tool.getTimePassed: "just now", minutes, hours, yesterday, a date this year, a date in another year. */
@RunWith(RobolectricTestRunner.class)
public class ToolTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void timePassedBranches() {
		// A zone where it is now about noon, so that hours ago still fall on today.
		long now = System.currentTimeMillis();
		int utcMinutes = (int) (now / 60000 % (24 * 60));
		// offset is in minutes, from -719 to 720. At 15:30 UTC, utcMinutes is 930, offset is -210
		// and the zone is GMT-03:30, where it is 12:00. A time 125 minutes earlier is then 09:55
		// on the same day.
		int offset = 12 * 60 - utcMinutes;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		long min = 60000L;
		long day = 24 * 60 * min;

		// A date one day in the future is also expected to read as just now.
		assertEquals("刚刚", Tool.getTimePassed(new Date(now + day)));
		assertEquals("刚刚", Tool.getTimePassed(new Date(now - 30000)));
		assertEquals("5分钟前", Tool.getTimePassed(new Date(now - 5 * min - 1000)));
		assertEquals("2小时前", Tool.getTimePassed(new Date(now - 125 * min)));
		assertEquals("昨天", Tool.getTimePassed(new Date(now - day)));
		Date longAgo = new Date(now - 400 * day);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(longAgo), Tool.getTimePassed(longAgo));
		// three days ago: month and day when it is still this year (not so on 1-3 January)
		Date threeDaysAgo = new Date(now - 3 * day);
		boolean thisYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 3;
		assertEquals(new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd").format(threeDaysAgo), Tool.getTimePassed(threeDaysAgo));
	}
}
