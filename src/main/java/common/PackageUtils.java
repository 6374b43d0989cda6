package common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /** The installed version code of the package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed reads as 0 instead of throwing, so callers need no
            // try.
            return 0;
        }
    }
}
