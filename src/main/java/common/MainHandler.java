package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** The main screen's messages: 2 binds the launcher's service again, 3 updates the Beautify tab. */
public class MainHandler extends Handler {
    private final MainActivity activity;

    public MainHandler(MainActivity activity) {
        // The main looper runs these messages on the UI thread, wherever they are sent from.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            // Message 2 binds the launcher's service again.
            activity.bindHomeService();
        } else if (msg.what == 3) {
            // The tab is made by the pager once laid out; until then it reads the state itself.
            BeautifyFragment beautify = MainActivity.getBeautifyFragment(activity);
            if (beautify != null) {
                beautify.updateStatus();
            }
        }
    }
}
