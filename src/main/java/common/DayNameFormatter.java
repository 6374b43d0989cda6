/*
 * Formats a millisecond time with the given pattern and locale, using a new formatter on each
 * call.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DayNameFormatter {
    public static String format(long millis, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
