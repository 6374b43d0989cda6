/*
 * Drives MainActivity under Robolectric against the theme server and launcher stubs. It covers the
 * tab pager, how the home launcher package is chosen and stored, and the launcher service binding
 * and its status line. It also covers the apply button's branches, the catalogue lists, version
 * bookkeeping in preferences and the broadcast sent on pause. Server answers arrive off the main
 * thread, so tests either poll with await until they land or wait a fixed time with settle. Before
 * each test, setUp starts the server stub and installs the launcher package and its theme service,
 * so every activity starts with them present.
 */
package app.theme.the.tattoo.hand.temptedlips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import app.theme.R;
import common.TabEventBus;
import stubs.LauncherStub;
import stubs.StubProxy;
import stubs.ThemeServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher's theme service binder, kept so tests can read which theme it holds after an
     * apply.
     */
    private LauncherStub.ThemeService launcher;

    @Before
    public void setUp() throws Exception {
        // The server must run before any activity starts, because MainActivity requests package
        // info and catalogues during setup.
        ThemeServerStub.start();
        launcher = LauncherStub.install(app);
    }

    /**
     * Builds and fully sets up the activity with at most one extra. A null value, or a type other
     * than Integer or String, adds no extra at all.
     */
    private ActivityController<MainActivity> start(String extra, Object value) {
        Intent intent = new Intent(app, MainActivity.class);
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        if (value instanceof String) intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, and runs posted main-looper
     * tasks after each sleep. Idling is needed because answers from other threads are posted back
     * to the main looper. The final assert fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Time for an answer that must not change anything. */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a page's fragment by the tag the support FragmentPagerAdapter gives it,
     * "android:switcher:" plus the pager id and position, then returns its list view. The page
     * must already have been created, or findFragmentByTag returns null.
     */
    private static ListView tab(MainActivity a, int position) {
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
    }

    private static String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.status)).getText().toString();
    }

    /**
     * A requested tab of 5 is clamped to page 2, the last one, and -1 is clamped to 0. Clicking
     * the first title in the strip moves the pager to page 0.
     */
    @Test
    public void tabStripShowsPagesAndClampsCurrentTab() {
        MainActivity a = start("currenttab", 5).get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        // The tab strip's first child holds one view per page title, in page order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Themes", ((TextView) titles.getChildAt(1)).getText());
        titles.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, ((ViewPager) start("currenttab", -1).get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    /**
     * With no extras, the activity asks the server for the launcher's package info. It stores the
     * label and request URL, keeps the installed launcher package as home, and shows the connected
     * status.
     */
    @Test
    public void packageInfoFromServerIsStoredAndBound() throws Exception {
        MainActivity a = start(null, null).get();
        // Label and binding arrive separately, so both are awaited before any assert.
        await(() -> MainActivity.getLabel(a) != null && a.remoteService != null);
        assertEquals("Home Launcher", MainActivity.getLabel(a));
        assertEquals("http://theme.example.com/download/app.cobo.launcher?ref=" + app.getPackageName(),
                MainActivity.getRequestUrl(a));
        assertEquals(LauncherStub.PACKAGE, MainActivity.readHomePackage(a));
        assertEquals(a.getString(R.string.launcher_connected, "Home Launcher"), status(a));
    }

    /**
     * A "home" extra is saved as home_pkg in home_state and no server request follows, so the
     * label stays null. When the server host is unregistered, the request fails: no label is
     * stored, yet the home package falls back to the installed launcher and its service is still
     * bound.
     */
    @Test
    public void homeExtraIsSavedWithoutRequest_andFailedRequestKeepsFallback() throws Exception {
        MainActivity a = start("home", "x.home").get();
        assertEquals("x.home", app.getSharedPreferences("home_state", 0).getString("home_pkg", null));
        settle();
        assertNull(MainActivity.getLabel(a));
        StubProxy.unregister(ThemeServerStub.HOST);
        MainActivity b = start(null, null).get();
        settle();
        assertNull(MainActivity.getLabel(b));
        assertEquals(LauncherStub.PACKAGE, MainActivity.readHomePackage(b));
        assertNotNull(b.remoteService);
    }

    /**
     * A lost connection clears remoteService and switches the status to not connected. A pause
     * followed by resume binds again.
     */
    @Test
    public void serviceConnectionIsKeptAndRebound() {
        ActivityController<MainActivity> c = start("home", LauncherStub.PACKAGE);
        MainActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.remoteService);
        // Simulates the system dropping the connection; index 0 is the first connection this test
        // bound.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.remoteService);
        assertEquals(a.getString(R.string.launcher_not_connected, LauncherStub.PACKAGE), status(a));
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.remoteService);
    }

    /**
     * Three apply branches are covered. With the launcher connected, apply hands this app's
     * package to the launcher, returns result code 5 and finishes. A second apply finds the theme
     * already current and shows a toast. With home x.home, which has no service, apply starts a
     * chooser for result and posts CHOOSE_HOME on the tab bus.
     */
    @Test
    public void applyButtonAppliesOrAsksForHome() throws Exception {
        MainActivity a = start("home", LauncherStub.PACKAGE).get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.apply).performClick();
        assertEquals(app.getPackageName(), launcher.getCurrentTheme());
        assertEquals(5, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        MainActivity b = start("home", LauncherStub.PACKAGE).get();
        shadowOf(Looper.getMainLooper()).idle();
        b.findViewById(R.id.apply).performClick();
        assertEquals(b.getString(R.string.theme_is_using), ShadowToast.getTextOfLatestToast());

        MainActivity c = start("home", "x.home").get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> events = new ArrayList<>();
        // The listener is added before the click so the CHOOSE_HOME event is caught.
        TabEventBus.getInstance(app).addTab(events::add);
        c.findViewById(R.id.apply).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MainActivity.LAUNCHER_DEFAULT_REQ_CODE, chooser.requestCode);
        assertTrue(events.contains(TabEventBus.CHOOSE_HOME));
        // The chosen home set a live wallpaper; still no launcher service is connected.
        ResolveInfo wallpaper = new ResolveInfo();
        // These steps make x.home the owner of the current live wallpaper. The field is set by
        // reflection on WallpaperInfo and on ShadowWallpaperManager's static field, so the
        // activity can match the wallpaper to the chosen home.
        wallpaper.serviceInfo = new ServiceInfo();
        wallpaper.serviceInfo.packageName = "x.home";
        wallpaper.serviceInfo.name = "x.home.Live";
        WallpaperInfo live = Shadow.newInstanceOf(WallpaperInfo.class);
        ReflectionHelpers.setField(live, "mService", wallpaper);
        ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo", live);
        // An OK result from the chooser makes the activity start a package in x.home and finish.
        shadowOf(c).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("x.home", shadowOf(c).getNextStartedActivity().getPackage());
        assertTrue(c.isFinishing());

        // No launcher installed: the bind without a package goes through and finds nothing.
        shadowOf(app.getPackageManager()).deletePackage(LauncherStub.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LauncherStub.ACTION).setPackage(LauncherStub.PACKAGE), null, null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Started by the app's own launch intent, so no extras are present.
        MainActivity d = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        await(() -> MainActivity.getRequestUrl(d) != null);
        assertNull(d.remoteService);
        assertEquals(d.getString(R.string.launcher_missing, MainActivity.getRequestUrl(d)), status(d));
        assertTrue(status(d).endsWith("/download/app.cobo.launcher?ref=" + app.getPackageName()));
        d.findViewById(R.id.apply).performClick();
        // Apply without a connected launcher falls back to the home chooser for result.
        assertEquals(MainActivity.LAUNCHER_DEFAULT_REQ_CODE, shadowOf(d).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Tab 1 lists the server's three items. The first row carries the new mark and the third does
     * not, and the second is shown as installed. Clicking the first opens its download page.
     */
    @Test
    public void catalogueTabsListServerItems() throws Exception {
        MainActivity a = start("currenttab", 1).get();
        ListView list = tab(a, 1);
        await(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rose Tattoo", ((TextView) row.findViewById(R.id.name)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_mark).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.new_mark).getVisibility());
        TextView installed = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.installed);
        assertEquals(a.getString(R.string.installed), installed.getText());
        list.performItemClick(row, 0, 0);
        assertEquals("http://theme.example.com/download/app.theme.rose.tattoo",
                shadowOf(a).getNextStartedActivity().getDataString());
        // The row is rebuilt after the click to show that the click cleared its new mark.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.new_mark).getVisibility());
    }

    /**
     * When the catalogue request fails, tab 2 ends with an empty adapter instead of an error.
     */
    @Test
    public void catalogueServerErrorShowsEmptyList() throws Exception {
        StubProxy.unregister(ThemeServerStub.HOST);
        MainActivity a = start("currenttab", 2).get();
        settle();
        assertEquals(0, tab(a, 2).getAdapter().getCount());
    }

    /**
     * On the first start, the version code 1 is saved and one new_user event is counted in
     * stats_events.
     */
    @Test
    public void firstStartSavesVersionAndLogsNewUser() {
        start(null, null);
        assertEquals(1, MainActivity.getSavedVersionCode(app));
        assertEquals(1, app.getSharedPreferences("stats_events", 0).getInt("new_user", 0));
    }

    /**
     * With a saved 5, handleVersionChange returns false and leaves 5. With a saved 0 and installed
     * version 3 it returns true. A later rise to 4 returns false, stores 4 and counts one up_user
     * event.
     */
    @Test
    public void versionBranches() {
        MainActivity.saveVersionCode(app, 5);
        assertFalse(MainActivity.handleVersionChange(app));
        assertEquals(5, MainActivity.getSavedVersionCode(app));
        MainActivity.saveVersionCode(app, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        assertTrue(MainActivity.handleVersionChange(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4;
        assertFalse(MainActivity.handleVersionChange(app));
        assertEquals(4, MainActivity.getSavedVersionCode(app));
        assertEquals(1, app.getSharedPreferences("stats_events", 0).getInt("up_user", 0));
    }

    /**
     * Selecting page 2 raises the page counter to 1 and loads that tab's two items, while tab 1
     * stays empty. Pausing then broadcasts the OPENED action carrying this package.
     */
    @Test
    public void pageChangesReachTabsAndLeavingBroadcasts() throws Exception {
        ActivityController<MainActivity> c = start(null, null);
        MainActivity a = c.get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals(1, MainActivity.getPageCounter(a));
        await(() -> tab(a, 2).getAdapter().getCount() == 2);
        assertEquals(0, tab(a, 1).getAdapter().getCount());
        c.pause();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier broadcasts may be in the list.
        Intent opened = sent.get(sent.size() - 1);
        assertEquals("app.cobo.launcher.theme.apk_action.OPENED", opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra("pkg"));
    }
}
