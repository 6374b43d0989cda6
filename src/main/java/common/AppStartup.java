package common;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/** Work done when the app opens: the widget service is started so placed widgets stay drawn. */
public class AppStartup {
    /**
     * Any Context does; it is passed on to WidgetService.start.
     */
    public static void init(Context context) {
        WidgetService.start(context);
    }
}
