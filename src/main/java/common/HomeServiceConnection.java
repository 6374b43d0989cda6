/*
 * Wraps the launcher's binder with RemoteThemeService.Stub.asInterface and stores it in
 * activity.remoteService under activity.lock; on disconnect the field is cleared under the same
 * lock.
 */
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** The connection to the launcher's theme service: keeps it on the activity as remoteService. */
public class HomeServiceConnection implements ServiceConnection {
    private final MainActivity activity;

    public HomeServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (activity.lock) {
            activity.remoteService = RemoteThemeService.Stub.asInterface(service);
        }
        // Both callbacks send message 3, so the Beautify tab reads the connection state again on
        // the main thread.
        MainActivity.getHandler(activity).sendEmptyMessage(3);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (activity.lock) {
            activity.remoteService = null;
        }
        MainActivity.getHandler(activity).sendEmptyMessage(3);
    }
}
