/*
 * Checks the new flag of ThemeObj.ThemeData. Today or a later date gives 1, and a past date or a
 * cancelled item gives 2.
 */
package app.theme.fragment;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class ThemeObjTest {
    /**
     * Formats the shifted day as yyyy-MM-dd in a fixed US locale, so the date string does not
     * depend on the default locale. For example, item(-1) holds yesterday's date.
     */
    private static ThemeObj.ThemeData item(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ThemeObj.ThemeData item = new ThemeObj.ThemeData();
        item.t = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        return item;
    }

    @Test
    public void newUntilTodayOrLaterAndUntilCancelled() {
        assertEquals(1, item(0).getNewFlag());
        assertEquals(1, item(30).getNewFlag());
        assertEquals(2, item(-1).getNewFlag());
        ThemeObj.ThemeData cancelled = item(3);
        cancelled.cancelFlag();
        assertEquals(2, cancelled.getNewFlag());
    }
}
