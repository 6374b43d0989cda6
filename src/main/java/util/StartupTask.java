package util;

import android.content.Context;

import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/**
 * Work after the service's start action: asks for the update action, so every widget is drawn.
 */
public class StartupTask {
    public static void run(Context ctx) {
        // Only asks for the update. The drawing happens when the service receives that action.
        WidgetService.requestUpdate(ctx);
    }
}
