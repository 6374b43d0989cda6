package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The weather settings kept in the system settings (the city in WeatherLocationPreference's stored
 * form, the unit C or F), the device's last known position, and temperatures for display.
 */
public class SettingsStore {
    private static final String KEY_LOCATION = "app.theme.weather.location";
    private static final String KEY_TEMP_UNIT = "app.theme.weather.temp_unit";

    public static String getLocation(ContentResolver resolver) {
        // null when no city was ever stored.
        return Settings.System.getString(resolver, KEY_LOCATION);
    }

    public static void setLocation(ContentResolver resolver, String location) {
        Settings.System.putString(resolver, KEY_LOCATION, location);
    }

    /** "C" or "F"; Fahrenheit until one is chosen, as the figures come from the server. */
    public static String getTempUnit(ContentResolver resolver) {
        String unit = Settings.System.getString(resolver, KEY_TEMP_UNIT);
        return unit == null ? "F" : unit;
    }

    public static void setTempUnit(ContentResolver resolver, String unit) {
        Settings.System.putString(resolver, KEY_TEMP_UNIT, unit);
    }

    /**
     * The last position of the provider WeatherLib's city search uses, as "lat,lon"; null when
     * there is no such provider or it has no position yet.
     */
    public static String getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // enabledOnly is true, so a provider that is turned off is never picked.
        String provider = manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
        if (provider == null) {
            return null;
        }
        Location location = manager.getLastKnownLocation(provider);
        // Joins the two doubles in their default string form, e.g. "48.86,2.35".
        return location == null ? null : location.getLatitude() + "," + location.getLongitude();
    }

    /** The value as received (imperial, Fahrenheit), or converted to Celsius and rounded. */
    public static String formatTemp(int value, boolean celsius) {
        if (celsius) {
            // Integer subtraction, then float division. For example, 75 F gives 43 * 5 / 9 = 23.9,
            // shown as 24, and 32 F shows 0.
            return String.valueOf(Math.round((value - 32) * 5 / 9f));
        }
        return String.valueOf(value);
    }
}
