package common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/** The device's parameters sent with every request to the theme server. */
public class DeviceParams {
    /** pkg, vc (version code), lang and sdk, url-encoded, joined by "&". */
    public static String getQueryString(Context context) {
        String pkg = context.getPackageName();
        // vc and sdk are plain numbers and need no encoding; lang is the language alone, such as
        // "en".
        return "pkg=" + Uri.encode(pkg)
                + "&vc=" + PackageUtils.getVersionCode(context, pkg)
                + "&lang=" + Uri.encode(Locale.getDefault().getLanguage())
                + "&sdk=" + Build.VERSION.SDK_INT;
    }
}
