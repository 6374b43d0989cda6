package helper;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider;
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
        WeatherManager.getInstance(context).setCurrentCondition(currentWeather);
        WeatherWidgetProvider.setState(WidgetState.SUCESSED);
        WeatherWidgetProvider.updateViews(context, WeatherWidgetProvider.getViews(context));
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        WeatherWidgetProvider.setState(WidgetState.FAILED);
        WeatherWidgetProvider.updateViews(context, WeatherWidgetProvider.getViews(context));
    }

    @Override
    public void onConnectionError(Throwable t) {
        WeatherWidgetProvider.setState(WidgetState.FAILED);
        WeatherWidgetProvider.updateViews(context, WeatherWidgetProvider.getViews(context));
    }
}
