/*
 * Formats dates for display, parses date strings, builds a relative "time ago" label and reports
 * current time values. Display formatters use the US locale and the device's default time zone.
 * convertLongDateToString formats in UTC and the parsers read strings as GMT, so a
 * LONG_DATE_FORMAT string that is parsed and formatted again comes back with the same text. Each
 * method builds its own SimpleDateFormat.
 */
package com.bramelix.bramelix.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Weeks;

public class DateUtils {

    public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String GMT = "GMT";
    public static final int MILLISECONDS_PER_SECOND = 1000;

    /**
     * Splits the "MMM dd, hh:mma" text at its comma and keeps the part after it, leading space
     * included. For a time of 14:07 this returns " 02:07PM".
     */
    public static String getDisplayDate(Date date) {
        String displayDate = convertDateToString(date);
        return displayDate.split(",")[1];
    }

    public static String convertDataToTimeHourMinutes(Date date) {
        // Uses a 24-hour clock, so 14:07 stays "14:07".
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(date);
    }

    public static String convertDateToString(Date date) {
        // hh is the 12-hour clock and a is the AM/PM marker.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, hh:mma", Locale.US);
        return sdf.format(date);
    }

    public static String convertDateToMonthYearString(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
        return sdf.format(date);
    }

    public static String convertDateToChatScreenFormat(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        return sdf.format(date);
    }

    /**
     * Returns null for null, empty or unparsable input.
     */
    public static Date convertStringToLongDate(String stringDate) {
        return convertStringToDate(stringDate, LONG_DATE_FORMAT);
    }

    /**
     * The long is epoch milliseconds, which format accepts as a Number.
     */
    public static String convertLongDateToString(long date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(LONG_DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static Date convertStringToShortDate(String stringDate) {
        return convertStringToDate(stringDate, SHORT_DATE_FORMAT);
    }

    private static Date convertStringToDate(String stringDate, String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(GMT));

        Date date = null;

        // Null or empty input skips parsing. A ParseException is printed and also leaves date
        // null, so callers must check the result for null.
        if (stringDate != null && !TextUtils.isEmpty(stringDate)) {
            try {
                date = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String getNationalDisplayDate(Date createdOn) {
        // Gives the abbreviated weekday and 12-hour time, such as "Tue, 02:07 PM".
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, hh:mm a", Locale.US);
        return sdf.format(createdOn);
    }

    /**
     * Picks the largest whole unit that is at least one, checking weeks, days, hours, minutes and
     * then seconds. For example, 90 minutes ago gives 0 weeks and 0 days but 1 hour, so the result
     * is "1h ago". Times less than a second old, or in the future, produce negative or zero counts
     * and yield "now".
     */
    public static String getPostDisplayDate(Date postCreatedOn) {
        final DateTime now = new DateTime();
        final DateTime createdOn = new DateTime(postCreatedOn.getTime());

        String s;

        // Weeks is the largest unit, so a post 365 days old shows "52w ago".
        int weeks = Weeks.weeksBetween(createdOn, now).getWeeks();
        if (weeks > 0) {
            s = weeks + "w" + " ago";
        } else {
            int days = Days.daysBetween(createdOn, now).getDays();
            if (days > 0) {
                s = days + "d" + " ago";
            } else {
                int hours = Hours.hoursBetween(createdOn, now).getHours();
                if (hours > 0) {
                    s = hours + "h" + " ago";
                } else {
                    int mins = Minutes.minutesBetween(createdOn, now).getMinutes();
                    if (mins > 0) {
                        s = mins + "m" + " ago";
                    } else {
                        int sec = Seconds.secondsBetween(createdOn, now).getSeconds();
                        if (sec > 0) {
                            s = sec + "s" + " ago";
                        }  else {
                            s = "now";
                        }
                    }
                }
            }
        }

        return s;
    }

    public static int getCurrentTimeZoneOffsetSeconds() {
        // getRawOffset ignores daylight saving and returns the zone's standard offset. A zone at
        // UTC+2 gives 7200000 ms, which becomes 7200.
        return Calendar.getInstance().getTimeZone().getRawOffset() / MILLISECONDS_PER_SECOND;
    }

    public static long getCurrentTimeSeconds() {
        // Integer division truncates, dropping the milliseconds.
        return new Date().getTime() / 1000L;
    }
}
