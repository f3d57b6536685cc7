/*
 * Static helpers that read the hour of day or the minute from an epoch-millisecond time.
 */
package com.caltevan.bsbandlib.sleepalgo;

import java.util.Calendar;

public class CalendarFields {
    public static int getHourOfDay(long time) {
        return getCalendarField(time, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        return getCalendarField(time, Calendar.MINUTE);
    }

    /**
     * Builds a fresh Calendar each call, so the result follows the JVM's default time zone and
     * locale at that moment.
     */
    private static int getCalendarField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }
}
