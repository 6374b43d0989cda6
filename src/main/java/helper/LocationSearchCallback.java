package helper;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider;
import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider.WidgetState;
import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Answer of the city search by position: the first city found becomes the kept location and its
 * weather is fetched; no city or an error leaves the widget FAILED.
 */
public class LocationSearchCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public LocationSearchCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // An empty list fails like an error does, and the kept location stays unchanged.
        if (cities.isEmpty()) {
            fail();
            return;
        }
        // Only the first city is used. The others are ignored.
        City city = cities.get(0);
        SettingsStore.setLocation(context.getContentResolver(),
                WeatherLocationPreference.formatLocation(city.getId(), city.getName()));
        // The weather is then fetched by the city's id, not by position.
        WeatherWidgetProvider.refreshWithLocation(context, city.getId());
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        fail();
    }

    @Override
    public void onConnectionError(Throwable t) {
        fail();
    }

    private void fail() {
        WeatherManager.redraw(context, WidgetState.FAILED);
    }
}
