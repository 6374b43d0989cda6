package helper;

import app.theme.the.tattoo.hand.temptedlips.R;

/**
 * The widget's icon for an OpenWeatherMap condition: by the group of its weather id (2xx storm,
 * 3xx/5xx rain, 6xx snow, 7xx mist, 800 clear, 80x clouds); an id outside these groups goes by
 * the condition's name.
 */
public class WeatherIconMapper {

    public static int getIconResource(String condition, int weatherId) {
        // Integer division gives the group: 804 / 100 is 8 and 511 / 100 is 5.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_storm;
            case 3:
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_mist;
            case 8:
                // In group 8 only 800 is clear. Every other 8xx id shows clouds.
                return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_clouds;
            default:
                // Ids below 200 (negatives included), 4xx and 9xx and up land here.
                return getIconByName(condition);
        }
    }

    private static int getIconByName(String condition) {
        // A null name is read as empty and ends at the mist icon.
        String name = condition == null ? "" : condition.toLowerCase();
        // Order matters. "thunderstorm with rain" matches storm before rain.
        if (name.contains("storm")) {
            return R.drawable.weather_storm;
        } else if (name.contains("rain") || name.contains("drizzle")) {
            return R.drawable.weather_rain;
        } else if (name.contains("snow")) {
            return R.drawable.weather_snow;
        } else if (name.contains("cloud")) {
            return R.drawable.weather_clouds;
        } else if (name.contains("clear")) {
            return R.drawable.weather_clear;
        }
        return R.drawable.weather_mist;
    }
}
