/*
 * Creates one Volley request queue when the application starts and hands it out statically to
 * every screen.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MainApp extends Application {
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
