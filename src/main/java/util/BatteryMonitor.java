package util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows ACTION_BATTERY_CHANGED and keeps the battery level in percent.
 */
public class BatteryMonitor extends BroadcastReceiver {
    private static BatteryMonitor instance;

    private final Context context;
    private BatteryListener listener;
    private int level;

    private BatteryMonitor(Context context) {
        this.context = context;
    }

    public static synchronized BatteryMonitor getInstance(Application app) {
        if (instance == null) {
            // Takes the Application itself, so the kept context is never an activity.
            instance = new BatteryMonitor(app);
        }
        return instance;
    }

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The broadcast is sticky: registering returns the last one, so the level is known at once.
        Intent sticky = context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // null when no battery broadcast has been sent yet. level then stays 0. The listener is
        // not called for this first reading.
        if (sticky != null) {
            level = toPercent(sticky);
        }
    }

    public void stop() {
        // unregisterReceiver throws unless start registered this receiver.
        context.unregisterReceiver(this);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        level = toPercent(intent);
        // level is stored even with no listener, so getLevel stays current.
        if (listener != null) {
            listener.onLevelChanged(level);
        }
    }

    /**
     * The broadcast gives the level on a scale of its own, e.g. 45 of 50 is 90%.
     */
    private static int toPercent(Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: 2 of 3 gives 66. A missing level reads as 0.
        return raw * 100 / scale;
    }
}
