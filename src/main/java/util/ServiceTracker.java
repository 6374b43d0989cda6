/*
 * Each call to onStartCommand compares today's date key with the one saved in private preferences
 * and logs the event only when they differ.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.EventLogger;

/**
 * Logs the widgets' daily-use event, at most once a day; the last logged day is kept in the
 * preferences so it holds across restarts.
 */
public class ServiceTracker {
    private static final String PREFS = "service_tracker";
    private static final String KEY_LAST_DAY = "last_day";
    public static final String EVENT_DAILY_USE = "widget_daily_use";

    private static ServiceTracker instance;

    private final Context context;

    private ServiceTracker(Context context) {
        this.context = context;
    }

    public static synchronized ServiceTracker getInstance(Context appCtx) {
        if (instance == null) {
            // The context is stored as it is passed; it is not turned into the application context
            // here.
            instance = new ServiceTracker(appCtx);
        }
        return instance;
    }

    public void onStartCommand() {
        // A day key in the default time zone; Locale.US keeps its digits the same whatever the
        // device's locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // On the first run nothing is saved yet, and null never equals today, so the first call
        // logs.
        if (!today.equals(sp.getString(KEY_LAST_DAY, null))) {
            // The day is saved before the event is logged, so it counts as done even if logEvent
            // throws.
            sp.edit().putString(KEY_LAST_DAY, today).apply();
            EventLogger.logEvent(context, EVENT_DAILY_USE);
        }
    }
}
