package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.theme.the.tattoo.hand.temptedlips.WidgetService;

/**
 * Sets the alarm that sends the service its update action every half hour.
 */
public class ServiceInitializer {
    public static void init(Context ctx) {
        // The same intent as WidgetService.requestUpdate, so a later call replaces the alarm.
        Intent intent = new Intent("app.theme.the.tattoo.hand.temptedlips.ACTION_UOFCAuumlOE");
        intent.setComponent(new ComponentName(ctx, WidgetService.class));
        PendingIntent operation = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC rather than RTC_WAKEUP: an alarm that falls due while the device sleeps waits for
        // its next wake-up. The first one fires half an hour from now.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, operation);
    }
}
