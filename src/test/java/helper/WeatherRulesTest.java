/*
 * formatTemp returns whole Fahrenheit as it is, or converts to Celsius and rounds. Weather icons
 * are chosen by condition group, with clouds for code 0.
 */
package helper;

import static org.junit.Assert.assertEquals;

import app.theme.the.tattoo.hand.temptedlips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void formatTempKeepsFahrenheitOrConvertsAndRounds() {
        assertEquals("50", SettingsStore.formatTemp(50, false));
        assertEquals("100", SettingsStore.formatTemp(212, true));
        // 48 °F is (48−32)×5/9 ≈ 8.89 °C, which rounds to "9".
        assertEquals("9", SettingsStore.formatTemp(48, true));
    }

    @Test
    public void iconsGoByConditionGroup() {
        assertEquals(R.drawable.weather_storm, WeatherIconMapper.getIconResource("Thunderstorm", 211));
        assertEquals(R.drawable.weather_rain, WeatherIconMapper.getIconResource("Drizzle", 301));
        assertEquals(R.drawable.weather_rain, WeatherIconMapper.getIconResource("Rain", 502));
        assertEquals(R.drawable.weather_snow, WeatherIconMapper.getIconResource("Snow", 601));
        assertEquals(R.drawable.weather_mist, WeatherIconMapper.getIconResource("Fog", 741));
        assertEquals(R.drawable.weather_clear, WeatherIconMapper.getIconResource("Clear", 800));
        assertEquals(R.drawable.weather_clouds, WeatherIconMapper.getIconResource("Clouds", 804));
        assertEquals(R.drawable.weather_clouds, WeatherIconMapper.getIconResource("Clouds", 0));
    }
}
