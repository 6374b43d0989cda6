package common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared formatter of the widgets' time and date: each widget sets its patterns, then reads the
 * parts of one moment taken by setContext or update.
 */
public class DateFormatter {
    /**
     * One instance for every widget: its patterns are shared, so a widget sets its own before
     * reading.
     */
    private static DateFormatter instance;

    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMM";
    private String dayPattern = "dd";
    private String yearPattern = "yyyy";
    private String weekdayPattern = "EEE";
    private Context context;
    /**
     * Every part read shows this moment until setContext or update takes a new one.
     */
    private Date now = new Date();

    public static synchronized DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    public void setTimeFormat(String hourPattern, String minutePattern) {
        this.hourPattern = hourPattern;
        this.minutePattern = minutePattern;
    }

    public void setDateFormat(String monthPattern, String dayPattern, String yearPattern) {
        this.monthPattern = monthPattern;
        this.dayPattern = dayPattern;
        this.yearPattern = yearPattern;
    }

    public void setDayFormat(String weekdayPattern) {
        this.weekdayPattern = weekdayPattern;
    }

    /** Keeps the widget's context and reads the clock again. */
    public void setContext(Context context) {
        this.context = context;
        update();
    }

    public void update() {
        now = new Date();
    }

    public String getTime() {
        return format(hourPattern + ":" + minutePattern);
    }

    /** AM or PM for a 12-hour pattern ("hh"); empty for a 24-hour one. */
    public String getPeriod() {
        // Any pattern with "h" is 12-hour: "hh" at 15:30 gives "PM", while "HH" or "kk" gives "".
        return hourPattern.contains("h") ? format("a") : "";
    }

    public String getDate() {
        return format(monthPattern + " " + dayPattern + " " + yearPattern);
    }

    public String getDay() {
        // The day of the month; the weekday name comes from getWeekday.
        return format(dayPattern);
    }

    public String getMonth() {
        return format(monthPattern);
    }

    public String getYear() {
        return format(yearPattern);
    }

    /** In English whatever the locale: the calendar matches it against English day names. */
    public String getWeekday() {
        return DayNameFormatter.format(now.getTime(), weekdayPattern, Locale.ENGLISH);
    }

    private String format(String pattern) {
        // A new formatter each call: SimpleDateFormat is not thread-safe and the patterns can
        // change between calls.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
    }
}
