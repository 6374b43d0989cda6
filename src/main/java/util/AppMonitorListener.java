package util;

import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/**
 * Stops the time and battery receivers while the screen is off; when it comes on, starts them
 * again and asks for a redraw, since ticks were missed meanwhile.
 */
public class AppMonitorListener {
    private final WidgetService service;

    public AppMonitorListener(WidgetService service) {
        this.service = service;
    }

    public void onScreenOff() {
        // Releases what callStartMonitors starts. The two come in screen-off and screen-on pairs.
        WidgetService.callReleaseMonitors(service);
    }

    public void onScreenOn() {
        // The receivers run again first, then one redraw catches up on what changed.
        WidgetService.callStartMonitors(service);
        WidgetService.requestUpdate(service);
    }
}
