package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The weather city: the user types a city name, WeatherActivity searches it and keeps the first
 * city found. The kept location is stored as "id|name": OpenWeatherMap's city id, which the
 * weather is asked for, then the city's name for display.
 */
public class WeatherLocationPreference extends EditTextPreference {

    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String formatLocation(String id, String name) {
        // The name may contain "|": parsing splits at the first one, so only the id must not.
        return id + "|" + name;
    }

    /**
     * The city id of a stored location; empty, not null, when none is stored, since the widget
     * keeps the last id it drew and compares it with equals.
     */
    public static String parseLocation(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        int bar = stored.indexOf('|');
        // A stored value without "|" is taken whole as the id.
        return bar < 0 ? stored : stored.substring(0, bar);
    }

    /** The city name of a stored location; null when none is stored. */
    public static String parseName(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        // Without "|" indexOf gives -1, so the whole value is the name; "123|Paris" gives "Paris".
        return stored.substring(stored.indexOf('|') + 1);
    }
}
