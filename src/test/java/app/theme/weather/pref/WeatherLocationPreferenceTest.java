/*
 * parseLocation returns the id before the bar in an "id|name" value, and an empty string for null
 * or empty input.
 */
package app.theme.weather.pref;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherLocationPreferenceTest {

    @Test
    public void parseLocationGivesTheCityIdOrEmpty() {
        assertEquals("2643743", WeatherLocationPreference.parseLocation("2643743|London"));
        assertEquals("", WeatherLocationPreference.parseLocation(null));
        assertEquals("", WeatherLocationPreference.parseLocation(""));
    }
}
