/*
 * Stand-in for the system's app-widget service, the host's part that Robolectric leaves out: an
 * update pushed by provider (AppWidgetManager.updateAppWidget(ComponentName, RemoteViews)) reaches
 * every placed widget of that provider, as on a device. Use with @Config(shadows = WidgetHost.class).
 */
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
