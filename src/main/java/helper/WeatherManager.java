package helper;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider;
import app.theme.the.tattoo.hand.temptedlips.WeatherWidgetProvider.WidgetState;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * The weather widget's one WeatherLib client (OpenWeatherMap over StandardHttpClient) with its
 * config, and the last current condition and forecast the callbacks received.
 */
public class WeatherManager {
    private static WeatherManager instance;

    private final Context context;
    /**
     * One config for the manager's life. getConfig returns this object itself.
     */
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    /**
     * These stay null until a callback stores one. The error callbacks never clear them.
     */
    private CurrentWeather currentCondition;
    private WeatherForecast forecast;

    /** One manager per application; a new application context gets a new one. */
    public static synchronized WeatherManager getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Compared by identity. Another application object replaces the manager and drops the
        // stored condition and forecast.
        if (instance == null || instance.context != app) {
            instance = new WeatherManager(app);
        }
        return instance;
    }

    private WeatherManager(Context context) {
        this.context = context;
        try {
            client = new WeatherClient.ClientBuilder()
                    .attach(context)
                    .provider(new OpenweathermapProviderType())
                    .httpClient(StandardHttpClient.class)
                    .config(config)
                    .build();
        } catch (WeatherProviderInstantiationException e) {
            // The widget treats a missing client as a failed request.
            client = null;
        }
    }

    public WeatherClient getClient() {
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public CurrentWeather getCurrentCondition() {
        return currentCondition;
    }

    public void setCurrentCondition(CurrentWeather currentCondition) {
        this.currentCondition = currentCondition;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }

    /** Sets the weather widget's state and redraws it: what each callback does with its answer. */
    static void redraw(Context context, WidgetState state) {
        // Package-private, so only the helper callbacks can call it. The state is set first, then
        // the widget is redrawn.
        WeatherWidgetProvider.setState(state);
        WeatherWidgetProvider.updateViews(context, WeatherWidgetProvider.getViews(context));
    }
}
