/*
 * Runs WeatherWidgetProvider refreshes against the weather map stub and reads back both the
 * provider's private static state and its widget canvas. The states checked are SUCESSED,
 * NOPROVIDER, FAILED and LOADDING. Position comes from the shadow LocationManager, and the city is
 * stored through SettingsStore. Before each test, setUp reinstalls the stub and resets the shared
 * static state to UNKOWN.
 */
package app.theme.the.tattoo.hand.temptedlips;

import static app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider.WidgetState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import helper.SettingsStore;
import helper.WeatherManager;
import stubs.OpenWeatherMapStub;
import stubs.StubProxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the canvas keeps what was drawn
public class WeatherWidgetProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    @Before
    public void setUp() throws Exception {
        OpenWeatherMapStub.install();
        WeatherWidgetProvider.setState(UNKOWN);
    }

    /**
     * Reads a static field of WeatherWidgetProvider by reflection; get(null) works only because
     * the field is static.
     */
    static Object field(String name) throws Exception {
        Field f = WeatherWidgetProvider.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The widget canvas: its bitmap's description names the icons, its history the texts. */
    static ShadowLegacyCanvas canvas() throws Exception {
        return Shadow.extract(field("widgetCanvas"));
    }

    /**
     * Collects every text drawn on the widget canvas, in drawing order. Each loop step extracts
     * the shadow again.
     */
    static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas().getTextHistoryCount(); i++) {
            texts.add(canvas().getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * Sets a last known GPS fix stamped with the current time, which is the position the provider
     * reads.
     */
    private void setPosition(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * With a saved city and Celsius, a forced refresh ends in SUCESSED. The following days are
     * drawn with their icons in order and their low/high pairs.
     */
    @Test
    public void savedCityIsFetchedAndDrawnInTheUnitChosen() throws Exception {
        SettingsStore.setLocation(cr, "2643743|London");
        SettingsStore.setTempUnit(cr, "C");
        WeatherWidgetProvider.refreshWidgetWithFlag(ctx, true);
        assertEquals(SUCESSED, field("state"));
        assertEquals("London", WeatherManager.getInstance(ctx).getCurrentCondition().weather.location.getCity());
        // Tomorrow and the next two days: London's 803, 800, 741 in stubs/data.
        assertTrue(canvas().getDescription().matches("(?s).*weather_clouds.*weather_clear.*weather_mist.*"));
        assertTrue(texts().containsAll(List.of("9°C/15°C", "9°C/16°C", "10°C/16°C")));
    }

    /**
     * With no city and no position the refresh ends in NOPROVIDER. Given a Paris fix, the refresh
     * finds and stores "2988507|Paris" and loads a four-day forecast.
     */
    @Test
    public void withoutCityThePositionGivesOne() throws Exception {
        WeatherWidgetProvider.refreshWidgetWithFlag(ctx, true);
        assertEquals(NOPROVIDER, field("state"));

        setPosition(48.86, 2.35);
        WeatherWidgetProvider.refreshWidgetWithFlag(ctx, true);
        assertEquals("2988507|Paris", SettingsStore.getLocation(cr));
        assertEquals(SUCESSED, field("state"));
        assertEquals(4, WeatherManager.getInstance(ctx).getForecast().getForecast().size());
    }

    /**
     * A fix at 0,0 has no city near it, so the refresh fails and stores nothing. With the server
     * unregistered, a saved city also fails and leaves no forecast.
     */
    @Test
    public void noCityNearOrServerDownFails() throws Exception {
        setPosition(0, 0);
        WeatherWidgetProvider.refreshWidgetWithFlag(ctx, true);
        assertEquals(FAILED, field("state"));
        assertNull(SettingsStore.getLocation(cr));

        StubProxy.unregister(OpenWeatherMapStub.HOST);
        SettingsStore.setLocation(cr, "3117735|Madrid");
        WeatherWidgetProvider.refreshWidgetWithFlag(ctx, true);
        assertEquals(FAILED, field("state"));
        assertNull(WeatherManager.getInstance(ctx).getForecast());
    }

    /**
     * While state is LOADDING, requestWeather leaves the state as it is and fetches nothing, so no
     * current condition appears.
     */
    @Test
    public void aRequestUnderWayBlocksASecond() throws Exception {
        SettingsStore.setLocation(cr, "3169070|Rome");
        WeatherWidgetProvider.setState(LOADDING);
        WeatherWidgetProvider.requestWeather(ctx);
        assertEquals(LOADDING, field("state"));
        assertNull(WeatherManager.getInstance(ctx).getCurrentCondition());
    }
}
