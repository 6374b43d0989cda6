package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/**
 * The battery widget's tap target: opens MainActivity.
 */
public class IntentFactory {
    public static PendingIntent createPendingIntent(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // Started from outside an activity, so it needs a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent,
        // updated to the latest intent.
        return PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
