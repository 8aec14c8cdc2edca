// Stand-in for the maker's base library (com.android.base): day-of-year and time formatting for location/report schedules.
package com.android.base.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LbsHelper {
    private static final LbsHelper INSTANCE = new LbsHelper();

    public static LbsHelper getInstance() {
        return INSTANCE;
    }

    /** Today's day of the year (1..366) in the device's time zone. */
    public int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** A millisecond timestamp as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
