/*
 * Turns a past Date into a short relative-time label, chosen by the number of whole calendar days
 * between today and that date. getTimePassed gets the day count from getDateDiff, which first
 * moves both Calendars to local midnight through truncateDate and then subtracts them. Dates on
 * the same day fall back to counts of minutes and hours.
 */
package com.alvoria;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tool {
    public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";
    public static final String ONLY_DATE_FORMAT = "MM-dd";

    public static String getTimePassed(Date lastDate) {
        String s;
        Calendar now = Calendar.getInstance();
        Calendar bef = Calendar.getInstance();
        bef.setTime(lastDate);
        long dayDiff = getDateDiff(now, bef);
        // A date on a later calendar day than today gives a negative count and is labelled as just
        // now.
        if (dayDiff < 0) {
            s = "刚刚";
        } else if (dayDiff > 1) {
            // Same year: show month and day only
            if (now.get(Calendar.YEAR) == bef.get(Calendar.YEAR)) {
                // A new formatter is built on each call, so no formatter instance is shared
                // between calls.
                SimpleDateFormat format = new SimpleDateFormat(ONLY_DATE_FORMAT, Locale.getDefault());
                s = format.format(lastDate);
            } else {
                SimpleDateFormat fullFormat = new SimpleDateFormat(BIRTH_DATE_FORMAT, Locale.getDefault());
                s = fullFormat.format(lastDate);
            }
        } else if (dayDiff == 1) {
            s = "昨天";
        } else {
            // Same calendar day: whole minutes elapsed. For example, 90 minutes gives minDiff 90,
            // which reaches the hour branch and shows as 1 hour ago.
            long minDiff = (now.getTimeInMillis() - bef.getTimeInMillis()) / 60000;
            if (minDiff == 1 || minDiff == 0) {
                s = "刚刚";
            } else if (minDiff < 60) {
                s = String.valueOf(minDiff) + "分钟前";
            } else {
                long hourDiff = minDiff / 60;
                s = String.valueOf(hourDiff) + "小时前";
            }
        }
        return s;
    }

    // Difference in calendar days, comparing both dates at midnight
    private static long getDateDiff(Calendar now, Calendar bef) {
        Calendar nowTrunc = truncateDate(now);
        Calendar befTrunc = truncateDate(bef);
        long msDiff = nowTrunc.getTimeInMillis() - befTrunc.getTimeInMillis();
        // Integer division keeps whole days only.
        return msDiff / 86400000;
    }

    public static Calendar truncateDate(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Zeroing the time fields sets the new Calendar to local midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar truncateDate(Calendar calender) {
        return truncateDate(calender.getTime());
    }
}
