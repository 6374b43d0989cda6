package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Whole days from the date to now: 0 on the same day, negative for a later date. Both are
     * taken at the pattern's precision; a date that cannot be read counts as one day past.
     */
    public static long diffFromNow(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            // Formatting then parsing cuts now to the pattern's precision: with "yyyy-MM-dd" any
            // time of today becomes its midnight.
            Date today = format.parse(format.format(new Date()));
            // Rounded, so a daylight-saving hour does not cost a day.
            return Math.round((today.getTime() - format.parse(date).getTime()) / (double) DAY);
        } catch (ParseException e) {
            return 1;
        }
    }
}
