/*
 * Parses server timestamps with Joda-Time into the device's default time zone. getExpireTime does
 * the parsing, and the three formatters share format.
 */
package com.syvavo.android.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.util.TimeZone;

/**
 * The server sends ISO 8601 times (as the models parse them). Formatting gives "" for a missing or
 * unparseable time.
 */
public class DateTimeUtil {
    public static DateTime getExpireTime(String time) {
        // A malformed string makes Joda throw an IllegalArgumentException, a RuntimeException, so
        // callers get null instead of a crash.
        try {
            return DateTime.parse(time).toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getDate(String time) {
        return format(time, "dd MMM yyyy");
    }

    public static String getTime(String time) {
        // "hh" is the 12-hour clock with a marker, so a time of 14:05 prints as "02:05 PM".
        return format(time, "hh:mm a");
    }

    public static String getFormattedDateAndTime(String time) {
        return format(time, "dd MMM yyyy, hh:mm a");
    }

    private static String format(String time, String pattern) {
        DateTime dateTime = getExpireTime(time);
        return dateTime == null ? "" : DateTimeFormat.forPattern(pattern).print(dateTime);
    }
}
