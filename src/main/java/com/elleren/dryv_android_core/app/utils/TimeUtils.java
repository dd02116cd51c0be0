/*
 * Static Joda-Time helpers that turn server timestamps of the form yyyy-MM-dd'T'HH:mm:ssZ into
 * DateTime values and display strings, and that compute day bounds and slot lengths. The methods
 * that parse a string throw IllegalArgumentException when the input does not match that pattern.
 */
package com.elleren.dryv_android_core.app.utils;

import com.elleren.dryv_android_core.app.models.slots.Slot;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimeUtils {

    /**
     * Z matches a numeric offset such as -0500; because the formatter is not set to keep the
     * parsed offset, parsing converts the instant into the device's default zone, so display
     * strings show local wall time.
     */
    public static DateTimeFormatter slotTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    public static DateTimeFormatter dryvTimestampFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public static DateTimeFormatter simpleTimeFormat = DateTimeFormat.forPattern("h:mmaa");
    private static DateTimeFormatter simpleAMPMFormat = DateTimeFormat.forPattern("aa");

    public static DateTimeFormatter reviewSlotFormat = DateTimeFormat.forPattern("EEE M'/'dd");

    public static DateTimeFormatter activeOrderTimeDisplayFormat = DateTimeFormat.forPattern("h:mmaa");
    private static DateTimeFormatter activeOrderDateDisplayFormat = DateTimeFormat.forPattern("MM'/'dd");

    private TimeUtils() {
        // don't init this utils class
    }

    public static DateTime getCurrentTimestamp() {
        return DateTime.now();
    }

    public static DateTime getStartOfDayTimestamp() {
        // Local midnight today, re-expressed in UTC; the instant is unchanged, only its zone.
        return DateTime.now().withTimeAtStartOfDay().withZone(DateTimeZone.UTC);
    }

    public static DateTime getEndOfDayForDay(DateTime day) {
        // Moving to the local zone first makes the day boundary local midnight; 86399 seconds are
        // then added. On a UTC-5 device, local midnight is 05:00 UTC, so the result is 04:59:59
        // UTC the next calendar day, which is 23:59:59 local.
        return day.withZone(DateTime.now().getZone())
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC)
                .plusSeconds(86400 - 1);
    }

    public static DateTime getEndOfDayTimestamp() {
        return DateTime.now().withTimeAtStartOfDay().withZone(DateTimeZone.UTC).plusSeconds(86400 - 1);
    }

    public static String getISOFormattedString(DateTime time) {
        return dryvTimestampFormat.print(time);
    }

    public static String getSlotDisplayTimestamp(Slot slot) {
        String slotDay = slot.start.dayOfWeek().getAsText();

        return String.format("%s, %s", slotDay, slot.start.toString(simpleTimeFormat));
    }

    public static int slotDurationInHours(Slot slot) {
        // Only the hours field of the period is returned, so a 90-minute slot gives 1 and the
        // minutes are dropped.
        Period p = new Period(slot.start, slot.end);
        return p.getHours();
    }

    public static DateTime getDateTimeFromString(String time) {
        return slotTimeFormat.parseDateTime(time);
    }

    public static String getSimpleTimeStringFromDateTime(DateTime time) {
        // For 15:05 this prints 3:05PM, lowercased to 3:05pm.
        return simpleTimeFormat.print(time).toLowerCase();
    }

    public static String getAMPMFromDateTime(DateTime time) {
        return simpleAMPMFormat.print(time);
    }

    public static String getSlotReviewDayFormattedString(String time) {
        DateTime timestamp = slotTimeFormat.parseDateTime(time);
        return reviewSlotFormat.print(timestamp);
    }

    public static String getActiveOrderTimeString(String time) {
        DateTime timestamp = slotTimeFormat.parseDateTime(time);
        return activeOrderTimeDisplayFormat.print(timestamp);
    }

    public static String getActiveOrderDateString(String time) {
        DateTime timestamp = slotTimeFormat.parseDateTime(time);
        return activeOrderDateDisplayFormat.print(timestamp);
    }
}
