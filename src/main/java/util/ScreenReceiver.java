package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the minute tick and changes of the time or time zone and passes them to its listener,
 * so the clock is redrawn.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private static ScreenReceiver instance;

    private final Context context;
    private ScreenListener listener;

    private ScreenReceiver(Context context) {
        this.context = context;
    }

    public static synchronized ScreenReceiver getInstance(Context ctx) {
        if (instance == null) {
            // Keeps the application context, so the registration does not hold an activity.
            instance = new ScreenReceiver(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setListener(ScreenListener listener) {
        this.listener = listener;
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        // The minute tick is only delivered to receivers registered in code.
        filter.addAction(Intent.ACTION_TIME_TICK);
        // A clock set by hand or a zone change would otherwise show the old time until the next
        // tick, up to a minute later.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void stop() {
        // unregisterReceiver throws unless start registered this receiver.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // All three actions get the same redraw. The action itself is not read.
        if (listener != null) {
            listener.onTimeChanged();
        }
    }
}
