/*
 * Stand-in for the launcher (app.cobo.launcher): its installed package with a HOME activity, and
 * its remote theme service (action app.cobo.launcher.remote_service), registered with
 * Robolectric's package manager and service binding. The service keeps the current theme: the
 * launcher's own until a theme package is applied.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

import common.RemoteThemeService;

import static org.robolectric.Shadows.shadowOf;

public final class LauncherStub {
    public static final String PACKAGE = "app.cobo.launcher";
    public static final String ACTION = "app.cobo.launcher.remote_service";

    /** The launcher's theme service. */
    public static class ThemeService extends RemoteThemeService.Stub {
        private String currentTheme = PACKAGE;

        @Override
        public synchronized String getCurrentTheme() {
            return currentTheme;
        }

        @Override
        public synchronized void applyTheme(String packageName) {
            currentTheme = packageName;
        }

        /** The theme is kept as a package name only, so there is nothing to read again. */
        @Override
        public void reloadTheme() {
        }
    }

    private LauncherStub() {
    }

    /** Installs the launcher in the app's Robolectric environment; returns its theme service. */
    public static ThemeService install(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.nonLocalizedLabel = "Home Launcher";
        pm.installPackage(info);

        ComponentName home = new ComponentName(PACKAGE, PACKAGE + ".Launcher");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);

        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".RemoteThemeService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        ThemeService binder = new ThemeService();
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), service, binder);
        return binder;
    }
}
