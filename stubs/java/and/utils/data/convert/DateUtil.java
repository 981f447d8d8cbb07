/* Stand-in for the and.utils utility library (not served by any registry): text to date. */
package and.utils.data.convert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** The date that the text holds in the pattern, or null when it holds none. */
    public static Date str2Date(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
