/*
 * Drives WidgetService and the clock, battery, calendar and weather widget providers through
 * Robolectric. The system's work is done by hand: serve passes each started service intent to the
 * one created service instance, and broadcast sends and then serves. Checks read the bitmap each
 * widget shows and, through reflection, the static canvas of each provider, where the last drawn
 * texts and arcs carry the values. Default time zone and locale are changed by some tests and
 * restored after each one.
 */
package app.theme.the.tattoo.hand.temptedlips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import stubs.WidgetHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WidgetHost.class)
public class WidgetServiceTest {
    /**
     * Action strings the service and providers start WidgetService with; tests compare against
     * them only.
     */
    static final String START = "app.theme.the.tattoo.hand.temptedlips.ACTION_WOcBpNuyEnQ";
    static final String UPDATE = "app.theme.the.tattoo.hand.temptedlips.ACTION_UOFCAuumlOE";

    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    WidgetService svc;
    TimeZone zone = TimeZone.getDefault();
    Locale locale = Locale.getDefault();
    /**
     * The time before any drawing, one of the two moments assertNow accepts.
     */
    Date t0 = new Date();

    @Before
    public void setUp() {
        // One service instance is created per test, and every start command goes to it.
        svc = Robolectric.buildService(WidgetService.class).create().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Hands the service what was asked of it, as the system does. */
    void serve() {
        shadowOf(Looper.getMainLooper()).idle();
        // Handling one intent can start more services, so the queue is drained until empty, with
        // the looper idled after each command.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            svc.onStartCommand(i, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        serve();
    }

    /**
     * The bitmap the widget's ImageView currently shows, taken from its BitmapDrawable.
     */
    Bitmap shown(int id, int view) {
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(view)).getDrawable()).getBitmap();
    }

    /**
     * Reads the provider's static "canvas" field; every frame of that provider is drawn on it.
     */
    static ShadowLegacyCanvas canvas(Class<?> provider) {
        return Shadow.extract(ReflectionHelpers.getStaticField(provider, "canvas"));
    }

    /** Text drawn n-th from the end of the provider's last frames. */
    static ShadowCanvas.TextHistoryEvent text(Class<?> provider, int n) {
        ShadowLegacyCanvas c = canvas(provider);
        // An n of 1 gives the last text drawn, and 2 the one before it.
        return c.getDrawnTextEvent(c.getTextHistoryCount() - n);
    }

    /** The drawn text is the moment's, taken before or after the drawing. */
    void assertNow(String pattern, Class<?> provider, int n) {
        String drawn = text(provider, n).text;
        // Both t0 and the present are tried, so a minute or day turning over during the test still
        // matches. The formatted text is upper-cased to match what is drawn.
        for (Date d : new Date[] {t0, new Date()}) {
            if (drawn.equals(new SimpleDateFormat(pattern).format(d).toUpperCase())) return;
        }
        fail(pattern + ": " + drawn);
    }

    @Test
    public void clockShowsTheMomentOnEachInstanceInBothHourModes() {
        // A zone where it is now 15 o'clock, so 12- and 24-hour times differ.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offsets the zone by (15 − UTC hour) hours so local time is 15:xx. For example, UTC 09:40
        // gives +6 h and 15:40, which is "03:40" in 12-hour time.
        TimeZone.setDefault(new SimpleTimeZone((15 - hour) * 3600000, "T"));
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.widget1_main, 2);
        // Creating the widgets asks for the service with the START action before anything is
        // served.
        assertEquals(START, shadowOf(app).peekNextStartedService().getAction());
        serve();

        // Both widget instances show the same bitmap object, drawn once.
        assertSame(shown(ids[0], R.id.widget1), shown(ids[1], R.id.widget1));
        assertTrue(shadowOf(shown(ids[1], R.id.widget1)).getDescription().contains("widget1_bg_1 at"));
        // Per frame the texts run time, then AM/PM marker, then date, so they sit third, second
        // and last from the end.
        assertNow("hh:mm", ClockWidgetProvider.class, 3);
        assertEquals("PM", text(ClockWidgetProvider.class, 2).text);
        assertNow("MMM dd yyyy", ClockWidgetProvider.class, 1);

        // Switching to 24-hour time and sending a tick redraws with HH:mm and an empty marker.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertNow("HH:mm", ClockWidgetProvider.class, 3);
        assertEquals("", text(ClockWidgetProvider.class, 2).text);
        assertNow("MMM dd yyyy", ClockWidgetProvider.class, 1);
    }

    @Test
    public void batteryShowsPercentAsTextAndRing() {
        // Level 45 of scale 50 is sent before any widget exists. The widget created after it still
        // shows 90%, so the value is kept until drawing.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
        serve();
        assertTrue(shadowOf(shown(id, R.id.widget_3)).getDescription().contains("widget_bg_3 at"));
        assertEquals("90%", text(BatteryWidgetProvider.class, 1).text);
        widgets.getViewFor(id).findViewById(R.id.widget_3).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // 25 of 100 gives "25%", and the ring's sweep is 25% of 360, which is 90 degrees.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 25).putExtra("scale", 100));
        assertEquals("25%", text(BatteryWidgetProvider.class, 1).text);
        ShadowLegacyCanvas c = canvas(BatteryWidgetProvider.class);
        assertEquals(90f, c.getDrawnArc(c.getArcPaintHistoryCount() - 1).sweepAngle, 0);
    }

    @Test
    public void calendarCirclesTodayInTheWeekStrip() {
        // In French, and in a zone where today is not Sunday, the column used when no day matches.
        Locale.setDefault(Locale.FRENCH);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        boolean sunday = utc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // If it is Sunday in UTC, the zone goes back hour+1 hours, so it is Saturday locally. For
        // example, Sunday 05:00 UTC gives −6 h and Saturday 23:00.
        TimeZone.setDefault(new SimpleTimeZone(sunday ? -(utc.get(Calendar.HOUR_OF_DAY) + 1) * 3600000 : 0, "T"));
        int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.widget3_main_3);
        serve();
        assertTrue(shadowOf(shown(id, R.id.widget3_3)).getDescription().contains("widget3_bg_3 at"));
        assertNow("MMMM", CalendarWidgetProvider.class, 2);
        assertNow("dd", CalendarWidgetProvider.class, 1);
        // Columns run Sunday to Saturday; today's number is drawn in its circle.
        int column = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The seven day numbers are drawn before the month and day, so column 0, Sunday, is 9th
        // from the end and column 6, Saturday, is 3rd.
        ShadowCanvas.TextHistoryEvent today = text(CalendarWidgetProvider.class, 9 - column);
        assertNow("dd", CalendarWidgetProvider.class, 9 - column);
        ShadowLegacyCanvas c = canvas(CalendarWidgetProvider.class);
        // The last arc drawn is today's circle; its left edge must lie within 10 px of today's
        // number.
        assertEquals(today.x, c.getDrawnArc(c.getArcPaintHistoryCount() - 1).oval.left, 10);
    }

    @Test
    public void serviceBranches() {
        // Drawn weather asks for no more unless forced; without a position the request ends so.
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WidgetState.SUCESSED);
        // A START with weather already drawn and no position ends the request in NOPROVIDER and
        // starts the UPDATE action.
        svc.onStartCommand(new Intent(START), 0, 0);
        assertEquals(WeatherWidgetProvider.WidgetState.NOPROVIDER,
                ReflectionHelpers.getStaticField(WeatherWidgetProvider.class, "state"));
        assertEquals(UPDATE, shadowOf(app).getNextStartedService().getAction());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Service.ALARM_SERVICE));
        // The alarm the service scheduled starts the UPDATE action when it fires.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals(UPDATE, shadowOf(app).getNextStartedService().getAction());

        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // Screen off unregisters both the tick and battery receivers.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(app).getReceiversForIntent(tick).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        // Sent without serve, so the UPDATE start stays queued for the assert below.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getReceiversForIntent(tick).size());
        assertEquals(UPDATE, shadowOf(app).getNextStartedService().getAction());

        // A null intent, as after a restart, is accepted and the service stays sticky.
        assertEquals(Service.START_STICKY, svc.onStartCommand(null, 0, 0));
        // Disabling the clock provider stops WidgetService.
        new ClockWidgetProvider().onDisabled(app);
        assertEquals(new ComponentName(app, WidgetService.class), shadowOf(app).getNextStoppedService().getComponent());
    }
}
