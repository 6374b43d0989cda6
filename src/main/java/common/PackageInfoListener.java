package common;

import com.android.volley.Response;

import org.json.JSONObject;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/**
 * The theme server's package info: {"pkg": launcher package, "label": its name, "url": its
 * download address}. Kept on the activity and in HomeState, then the launcher is bound.
 */
public class PackageInfoListener implements Response.Listener<JSONObject> {
    private final MainActivity activity;

    public PackageInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        LogUtil.d("PackageInfoListener", "answer in " + HomeState.getRequestDuration() + " ms: " + response);
        // optString yields "" for a missing key, so an answer lacking pkg, label or url passes
        // empty strings on, never null.
        String pkg = MainActivity.writeHomePackage(activity, response.optString("pkg"));
        MainActivity.setLabel(activity, response.optString("label"));
        MainActivity.setRequestUrl(activity, response.optString("url"));
        // The package that writeHomePackage returns is saved, not the raw field, and this happens
        // before the launcher is bound.
        HomeState.saveHomePackage(activity.getApplicationContext(), pkg);
        activity.bindHomeService();
        MainActivity.getHandler(activity).sendEmptyMessage(3);
    }
}
