package common;

import android.content.Context;
import android.os.SystemClock;

/** The launcher package this theme works with, and the timing of its package-info request. */
public class HomeState {
    private static final String PREFS = "home_state";
    /**
     * Zero until onRequestStarted, so a duration read before that is the time since boot.
     */
    private static long requestStart;

    public static void saveHomePackage(Context context, String homePackage) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("home_pkg", homePackage).apply();
    }

    public static void onRequestStarted() {
        // elapsedRealtime is not moved by changes to the wall clock.
        requestStart = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last package-info request was started. */
    public static long getRequestDuration() {
        return SystemClock.elapsedRealtime() - requestStart;
    }
}
