/*
 * Receives WeatherLib's answer to a current-condition request. A success stores the condition in
 * the app's one WeatherManager and redraws the weather widget as SUCESSED. A weather error or a
 * connection error only redraws it as FAILED, so any condition kept earlier stays in the manager.
 */
package helper;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider.WidgetState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/** Keeps the current condition WeatherLib returns and redraws the weather widget. */
public class CurrentConditionCallback implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentConditionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather currentWeather) {
        // Stored before the redraw, so the new condition is already in the manager when the widget
        // is drawn.
        WeatherManager.getInstance(context).setCurrentCondition(currentWeather);
        WeatherManager.redraw(context, WidgetState.SUCESSED);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        // The exception is dropped; no condition is cleared.
        WeatherManager.redraw(context, WidgetState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        WeatherManager.redraw(context, WidgetState.FAILED);
    }
}
