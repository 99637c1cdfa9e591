/*
 * Checks whether two epoch-millisecond times fall on the same calendar day in the default time
 * zone.
 */
package app.util;

import java.util.Calendar;

public class DateUtils {
    public static boolean isSameDay(long lastOpenTime, long curTime) {
        Calendar calendarA = Calendar.getInstance();
        Calendar calendarB = Calendar.getInstance();
        calendarA.setTimeInMillis(lastOpenTime);
        calendarB.setTimeInMillis(curTime);
        // The year is compared as well as the day of year, so the same date in two years gives
        // false, as do 23:59 and 00:01 on the next day.
        return calendarA.get(Calendar.DAY_OF_YEAR) == calendarB.get(Calendar.DAY_OF_YEAR) &&
                calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR);
    }
}
