package app.theme.the.tattoo.hand.temptedlips;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import helper.SettingsStore;
import helper.WeatherManager;

/**
 * The weather widget's settings, opened by a tap on the widget: the city and the temperature unit.
 * Both are kept through SettingsStore, where the widget reads them, and the widget is redrawn.
 */
public class WeatherActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private WeatherLocationPreference locationPreference;
    private ListPreference unitPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys looked up below must match those in weather_preferences, or the casts and
        // listeners fail.
        addPreferencesFromResource(R.xml.weather_preferences);
        locationPreference = (WeatherLocationPreference) findPreference(getString(R.string.pref_key_location));
        unitPreference = (ListPreference) findPreference(getString(R.string.pref_key_temp_unit));
        locationPreference.setOnPreferenceChangeListener(this);
        unitPreference.setOnPreferenceChangeListener(this);
        // The summary shows the stored city's name; parseName gives null when no city is stored
        // yet.
        locationPreference.setSummary(WeatherLocationPreference.parseName(SettingsStore.getLocation(getContentResolver())));
        // The list's value is set from SettingsStore each time the screen opens, so both agree.
        unitPreference.setValue(SettingsStore.getTempUnit(getContentResolver()));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == unitPreference) {
            SettingsStore.setTempUnit(getContentResolver(), (String) newValue);
            WeatherWidgetProvider.refreshWidget(this);
            // True lets the ListPreference keep the chosen value as its own.
            return true;
        }
        // For the location preference newValue is the text the user typed.
        searchCity((String) newValue);
        // The typed name is not kept as such: the city found is, once the search answers.
        return false;
    }

    private void searchCity(final String name) {
        // WeatherLib puts the name into the address as it is, so a name of several words is
        // encoded first.
        String query;
        try {
            query = URLEncoder.encode(name.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so the trimmed name unencoded is only a
            // fallback.
            query = name.trim();
        }
        // The client is shared through WeatherManager and may be null.
        WeatherClient client = WeatherManager.getInstance(this).getClient();
        if (client == null) {
            // No client means no search: as for a failed one.
            notFound(name);
            return;
        }
        client.searchCity(query, new WeatherClient.CityEventListener() {
            @Override
            public void onCityListRetrieved(List<City> cities) {
                // An empty list counts as not found, like a failed search.
                if (cities.isEmpty()) {
                    notFound(name);
                    return;
                }
                // The first match is kept; the user is not offered a choice among several.
                City city = cities.get(0);
                // Stored as "id|name": the widget asks for the id and shows the name.
                SettingsStore.setLocation(getContentResolver(),
                        WeatherLocationPreference.formatLocation(city.getId(), city.getName()));
                locationPreference.setSummary(city.getName());
                // The widget sees the new city and asks for its weather.
                WeatherWidgetProvider.refreshWidget(WeatherActivity.this);
            }

            @Override
            public void onWeatherError(WeatherLibException e) {
                // Errors from the service and from the connection give the same message.
                notFound(name);
            }

            @Override
            public void onConnectionError(Throwable t) {
                notFound(name);
            }
        });
    }

    private void notFound(String name) {
        // The message shows the name as typed, not the encoded query.
        Toast.makeText(this, getString(R.string.city_not_found, name), Toast.LENGTH_SHORT).show();
    }
}
