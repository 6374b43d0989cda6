package util;

import android.os.Binder;

/**
 * Binder the widget service hands to clients; binding only keeps the service alive, so it offers
 * no calls of its own.
 */
public class ServiceBinder extends Binder {
}
