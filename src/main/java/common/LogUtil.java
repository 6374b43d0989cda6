package common;

import android.util.Log;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** Logs only while the app runs in debug mode. */
public class LogUtil {
    public static void d(String tag, String msg) {
        // Checked at each call; the caller still builds the message when nothing is logged.
        if (MainActivity.isDebug()) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (MainActivity.isDebug()) Log.i(tag, msg);
    }
}
