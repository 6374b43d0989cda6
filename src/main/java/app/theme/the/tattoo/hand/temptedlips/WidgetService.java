/*
 * A long-running service that drives the home-screen widgets through intent actions. start and
 * requestUpdate send an action to the service with an explicit component, and stop ends it. When
 * the service is created it starts the screen, battery and app monitors. onStartCommand then
 * dispatches on the action: the start action refreshes the weather widget and runs a startup task,
 * a third action redraws the clock, and the update action reads the battery level and redraws four
 * providers. onDestroy stops every monitor that was started.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import util.ServiceBinder;
import util.ServiceTracker;
import util.BatteryMonitor;
import util.AppMonitor;
import util.ScreenReceiver;
import util.StartupTask;
import util.ServiceInitializer;
import util.AppMonitorListener;
import util.ScreenListener;
import util.BatteryListener;

public class WidgetService extends Service {
    /**
     * This keeps the last level that was read. If no battery monitor exists, the previous value,
     * initially 0, is drawn again.
     */
    private int batteryLevel = 0;

    private ServiceBinder binder = new ServiceBinder();
    private BatteryMonitor batteryMonitor;
    private AppMonitor appMonitor;
    private ScreenReceiver screenReceiver;

    /**
     * These static wrappers give code outside this class access to the private monitor start and
     * release methods.
     */
    public static void callStartMonitors(WidgetService svc) {
        svc.startMonitors();
    }

    public static void callReleaseMonitors(WidgetService svc) {
        svc.releaseMonitors();
    }

    /**
     * The explicit component makes the intent reach this service, and the action selects a branch
     * in onStartCommand.
     */
    public static void start(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent("app.theme.the.tattoo.hand.temptedlips.ACTION_WOcBpNuyEnQ");
            intent.setComponent(new ComponentName(ctx, WidgetService.class));
            ctx.startService(intent);
        }
    }

    public static void requestUpdate(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent("app.theme.the.tattoo.hand.temptedlips.ACTION_UOFCAuumlOE");
            intent.setComponent(new ComponentName(ctx, WidgetService.class));
            ctx.startService(intent);
        }
    }

    public static void stop(Context ctx) {
        if (ctx != null) {
            // No action is needed here, because stopService matches the service by its component.
            Intent intent = new Intent(ctx, WidgetService.class);
            ctx.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The screen and battery monitors start before the app monitor.
        startMonitors();
        appMonitor = AppMonitor.getInstance(this);
        appMonitor.setListener(new AppMonitorListener(this));
        appMonitor.start();

        ServiceInitializer.init(this);
    }

    private void startMonitors() {
        // A listener is attached only when the instance is first fetched, but start runs on every
        // call. After releaseMonitors nulls the fields, the next call fetches the instance again
        // and attaches a new listener.
        if (screenReceiver == null) {
            screenReceiver = ScreenReceiver.getInstance(this);
            screenReceiver.setListener(new ScreenListener(this));
        }
        screenReceiver.start();

        if (batteryMonitor == null) {
            batteryMonitor = BatteryMonitor.getInstance(getApplication());
            batteryMonitor.setListener(new BatteryListener(this));
        }
        batteryMonitor.start();
    }

    private void releaseMonitors() {
        if (screenReceiver != null) {
            screenReceiver.stop();
            screenReceiver = null;
        }
        if (batteryMonitor != null) {
            batteryMonitor.stop();
            batteryMonitor = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. It matches no branch and only notifies the
        // tracker.
        String action = intent != null ? intent.getAction() : null;

        if ("app.theme.the.tattoo.hand.temptedlips.ACTION_WOcBpNuyEnQ".equals(action)) {
            WeatherWidgetProvider.refreshWidgetWithFlag(this, true);

            StartupTask.run(this);
        } else if ("app.theme.the.tattoo.hand.temptedlips.ACTION_TTNRveCFKJH".equals(action)) {
            ClockWidgetProvider.updateWidget(this);
        } else if ("app.theme.the.tattoo.hand.temptedlips.ACTION_UOFCAuumlOE".equals(action)) {
            // The level is read once, and the same value goes to the battery and calendar widgets.
            if (batteryMonitor != null) batteryLevel = batteryMonitor.getLevel();

            ClockWidgetProvider.updateWidget(this);
            WeatherWidgetProvider.refreshWidget(this);
            BatteryWidgetProvider.updateBattery(this, batteryLevel);
            CalendarWidgetProvider.updateWidget(this, batteryLevel);
        }

        // The tracker is notified for every command, including unknown and null actions.
        ServiceTracker.getInstance(getApplicationContext()).onStartCommand();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The screen and battery monitors are released first; the app monitor is then stopped
        // separately, since releaseMonitors does not cover it.
        releaseMonitors();

        if (appMonitor != null) {
            appMonitor.stop();
            appMonitor = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
