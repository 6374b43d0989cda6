/*
 * One app-wide receiver for the screen-off and screen-on broadcasts: start registers it on the
 * application context, stop removes it, and each broadcast goes to the single listener last set.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes off or comes on.
 */
public class AppMonitor extends BroadcastReceiver {
    private static AppMonitor instance;

    private final Context context;
    private AppMonitorListener listener;

    private AppMonitor(Context context) {
        this.context = context;
    }

    public static synchronized AppMonitor getInstance(Context ctx) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity alive.
            instance = new AppMonitor(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setListener(AppMonitorListener listener) {
        this.listener = listener;
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // These two actions reach only receivers registered in code, hence the registration here.
        context.registerReceiver(this, filter);
    }

    public void stop() {
        // Needs an earlier start, since unregistering a receiver that is not registered throws.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Broadcasts that come before setListener are dropped.
        if (listener == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        }
    }
}
