/* Stand-in for the and.utils utility library (not served by any registry): days between two dates. */
package and;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimeDiffUtils {

    /** Whole calendar days from the first date to the second. */
    public static int daysBetween(Date from, Date to) throws ParseException {
        return (int) ((startOfDay(to) - startOfDay(from)) / (24L * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
