package common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** The home launchers of the device: installed, default, started, chosen. */
public class LauncherUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0: only whether the package exists is needed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The home activity HOME resolves to, null while the system would ask the user. */
    public static ComponentName getDefaultHome(Context context) {
        ResolveInfo info = context.getPackageManager()
                .resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        // With no default the system's resolver ("android") answers.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        // The default home's own activity, not the package's main one.
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Brings the launcher's home screen to the front. */
    public static void startLauncher(Context context, String homePackage) {
        Intent intent = homeIntent();
        // Only that launcher may answer; if it is not installed startActivity throws.
        intent.setPackage(homePackage);
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An app may clear only its own defaults; those of other launchers go in the chooser. */
    public static void clearDefaultHome(Context context) {
        // Removes only this app's own defaults.
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    /** Lets the user pick the home app; the answer comes to onActivityResult. */
    public static void showHomeChooser(Activity activity, String title, String homePackage) {
        LogUtil.d("LauncherUtils", "choose home, expected:" + homePackage);
        // The result comes back under LAUNCHER_DEFAULT_REQ_CODE.
        activity.startActivityForResult(Intent.createChooser(homeIntent(), title),
                MainActivity.LAUNCHER_DEFAULT_REQ_CODE);
    }

    private static Intent homeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }
}
