/*
 * Receives WeatherLib's answer to a forecast request. A success stores the forecast in the app's
 * one WeatherManager and redraws the weather widget as SUCESSED. Either kind of error only redraws
 * it as FAILED, and the forecast kept from an earlier answer stays in place.
 */
package helper;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider.WidgetState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/** Keeps the daily forecast WeatherLib returns and redraws the weather widget. */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
    private final Context context;

    public ForecastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        // Stored first, so the redraw that follows finds the new forecast in the manager.
        WeatherManager.getInstance(context).setForecast(forecast);
        WeatherManager.redraw(context, WidgetState.SUCESSED);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        // The error itself is not kept or shown; only the state changes.
        WeatherManager.redraw(context, WidgetState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        WeatherManager.redraw(context, WidgetState.FAILED);
    }
}
