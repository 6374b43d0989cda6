/*
 * Runs one whole start of the app in a single test. The main screen is built and settled first;
 * then each widget is placed in turn, settled, and its drawn view saved. One service controller
 * serves every settle: it is created from the first started-service intent, and all later starts
 * go to that same WidgetService.
 */
package app.theme.the.tattoo.hand.temptedlips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.LauncherStub;
import stubs.OpenWeatherMapStub;
import stubs.StubProxy;
import stubs.ThemeServerStub;
import stubs.WidgetHost;

/**
 * The app's start on the Robolectric host (mvn -q test -Dtest=StartApp). It plays the host's part
 * only: starts the stand-ins, installs the launcher, gives the device a battery level and a
 * position, opens MainActivity from the launcher intent, places the four widgets, runs the service
 * starts the app asks for, and writes a picture of the main screen and of each widget to target/start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WidgetService> service;
    private int widgetId;

    @Test
    public void start() throws Exception {
        StubProxy.start();
        ThemeServerStub.start();
        OpenWeatherMapStub.install();
        LauncherStub.install(app);
        // Sticky, so BatteryMonitor.start gets it back at registration: 76 * 100 / 100 gives 76%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.35);
        // SettingsStore.getLastKnownLocation would return this as "48.86,2.35" when GPS is the
        // best enabled provider.
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, postCreate, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Settled before the picture, so the answers and service starts the activity set off are
        // handled first.
        settle();
        write("main_screen", activity.getWindow().getDecorView());

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        write("widget_clock", widgets, place(ClockWidgetProvider.class));
        write("widget_battery", widgets, place(BatteryWidgetProvider.class));
        write("widget_weather", widgets, place(WeatherWidgetProvider.class));
        write("widget_calendar", widgets, place(CalendarWidgetProvider.class));
    }

    /** Places a widget as the home screen does: its id is bound, the provider enabled, then updated. */
    private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        // Pre-increment, so the widgets get ids 1, 2, 3 and 4 in the order they are placed.
        int id = ++widgetId;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        AppWidgetProvider receiver = provider.newInstance();
        // ENABLED comes before UPDATE, the order a provider sees for its first widget.
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
        return id;
    }

    /** Lets the network answers arrive and runs each service start the app asked for. */
    private void settle() throws InterruptedException {
        // Fifteen rounds of 100 ms give background network answers about 1.5 s to post work to the
        // main looper.
        for (int round = 0; round < 15; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every recorded start, including those queued by commands run inside this
            // loop.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    // Created only once; each start then runs with flags 0 and start id 1.
                    service = Robolectric.buildService(WidgetService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 1);
            }
        }
    }

    private void write(String name, AppWidgetManager widgets, int id) throws Exception {
        View view = shadowOf(widgets).getViewFor(id);
        // At most 1080 px each way, which at xxhdpi (3x) is the 360dp screen width from the
        // qualifiers.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        // Laid out at its measured size so getWidth and getHeight are set; a zero size would make
        // createBitmap throw.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        write(name, view);
    }

    private void write(String name, View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory the test runs in.
        File file = new File("target/start", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file.getPath());
    }
}
