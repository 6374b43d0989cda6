package util;

import app.theme.the.tattoo.hand.temptedlips.BatteryWidgetProvider;
import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/**
 * Redraws the battery widget when the battery monitor reads a new level.
 */
public class BatteryListener {
    private final WidgetService service;

    public BatteryListener(WidgetService service) {
        this.service = service;
    }

    public void onLevelChanged(int level) {
        // The service serves as the context of the widget update. level is BatteryMonitor's
        // percent.
        BatteryWidgetProvider.updateBattery(service, level);
    }
}
