/*
 * Stand-in for the platform's check of service intents (ContextImpl.validateServiceIntent), the
 * host's part that Robolectric makes stricter than a device: an intent with neither component nor
 * package is rejected only when the app targets SDK 21 or more; below that the call goes on and
 * only a warning is logged. Used by every run through shadows= in robolectric.properties.
 */
package stubs;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceIntentHost extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null) {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                    >= Build.VERSION_CODES.LOLLIPOP) {
                throw new IllegalArgumentException("Service Intent must be explicit: " + service);
            }
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
        }
    }
}
