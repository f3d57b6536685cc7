package com.caltevan.bsbandlib.sdk;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Test data: a night of wrist movement, 21:00 on 9 Dec 2026 to 08:00 (local time), as a band records it. */
final class Night {

    /**
     * Calendar months count from 0, so DECEMBER is 11; these fields are passed to
     * GregorianCalendar as they stand.
     */
    static final int YEAR = 2026, MONTH = Calendar.DECEMBER, DAY = 9;

    private Night() {
    }

    /** Start of the recording, local time. */
    static Calendar start() {
        return new GregorianCalendar(YEAR, MONTH, DAY, 21, 0, 0);
    }

    /** Movement at a time: busy until 23:00 and from 06:40, small moves in bed with a turn each half hour. */
    static int quantity(Calendar c, int i) {
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        if (h >= 21 && h < 23) {
            // i cycles through seven steps: 300, 320, … up to 420.
            return 300 + (i % 7) * 20;
        }
        if (h >= 7 && h < 12 || h == 6 && m >= 40) {
            return 400;
        }
        // A turn of 70 on the hour and half hour, otherwise 5..19; for example, i = 3 gives 5 + 21
        // % 15 = 11.
        return m == 0 || m == 30 ? 70 : 5 + (i * 7) % 15;
    }

    /** Wrist posture: screen up while busy, lying postures 3..6 in bed. */
    static int posture(Calendar c, int i) {
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        // The lying posture moves on every 40 samples through 3, 4, 5, 6; i = 45 gives 4.
        return (h >= 21 && h < 23) || (h >= 7 && h < 12) || (h == 6 && m >= 40) ? 1 : 3 + (i / 40) % 4;
    }

    /** Local time of day of a timestamp, "HH:mm". */
    static String hm(long millis) {
        // Formats in the JVM's default time zone, the same zone start() builds its calendar in.
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(millis));
    }
}
