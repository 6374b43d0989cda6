/*
 * Taps the weather widget's view and opens the WeatherActivity that the tap starts. The test then
 * drives the activity's location and unit preference listeners, checking each time that the widget
 * canvas is drawn again with the new setting. The widget state is reset first because it is static
 * and carries over between tests.
 */
package app.theme.the.tattoo.hand.temptedlips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import helper.SettingsStore;
import stubs.OpenWeatherMapStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the canvas keeps what was drawn
public class WeatherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls the preference's change listener directly with the new value, as the settings screen
     * does on user input. The listener's return value is not checked.
     */
    private static void change(WeatherActivity a, int key, String value) {
        Preference p = a.findPreference(a.getString(key));
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    @Test
    public void tapOpensSettingsWhoseChangesRedrawTheWidget() throws Exception {
        OpenWeatherMapStub.install();
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WidgetState.UNKOWN);
        // Inflates the widget views into a real view tree so the click's pending intent can fire.
        WeatherWidgetProvider.getViews(app).apply(app, null).findViewById(R.id.widget_weather_2).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, started).setup().get();

        // The search term "cai" resolves to a stored "id|name" value, and the widget is redrawn
        // with that city's forecast in the default Fahrenheit.
        change(a, R.string.pref_key_location, "cai");
        assertEquals("360630|Cairo", SettingsStore.getLocation(app.getContentResolver()));
        assertTrue(WeatherWidgetProviderTest.texts().contains("73°F/84°F"));

        // Only the unit changes, so the same forecast is redrawn in Celsius.
        change(a, R.string.pref_key_temp_unit, "C");
        assertTrue(WeatherWidgetProviderTest.texts().contains("24°C/30°C"));
    }
}
