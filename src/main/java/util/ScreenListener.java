package util;

import android.content.ComponentName;
import android.content.Intent;

import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/**
 * Asks the widget service for the clock-only redraw when the time changes.
 */
public class ScreenListener {
    private final WidgetService service;

    public ScreenListener(WidgetService service) {
        this.service = service;
    }

    public void onTimeChanged() {
        Intent intent = new Intent("app.theme.the.tattoo.hand.temptedlips.ACTION_TTNRveCFKJH");
        intent.setComponent(new ComponentName(service, WidgetService.class));
        // A start, not a bind, so every time change runs the service's onStartCommand once.
        service.startService(intent);
    }
}
