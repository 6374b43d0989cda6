package common;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts each statistics event by name, under the app key and channel of StatsConfig. */
public class EventLogger {
    private static final String PREFS = "stats_events";

    public static void logEvent(Context context, String event) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A new event name starts at 0; apply writes in the background.
        sp.edit().putInt(event, sp.getInt(event, 0) + 1).apply();
        // Logged only in debug mode, through LogUtil.
        LogUtil.d("EventLogger", StatsConfig.getAppKey() + "/" + StatsConfig.getChannel() + ": " + event);
    }
}
