/*
 * Handles a failed package-info request by logging how long it ran since HomeState recorded its
 * start. It then sends message 3 so the Beautify tab shows the launcher state already known.
 */
package common;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** A failed package-info request: the launcher found by bindHomeService stays. */
public class PackageInfoErrorListener implements Response.ErrorListener {
    private final MainActivity activity;

    public PackageInfoErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.d("PackageInfoErrorListener", "failed after " + HomeState.getRequestDuration() + " ms: " + error);
        MainActivity.getHandler(activity).sendEmptyMessage(3);
    }
}
