/*
 * Turns ViewPager page selections into events on the app-wide tab bus. Every selection first calls
 * nextPageIndex on the activity; position 1 then sends THEMES and position 2 sends ICONS, while
 * any other position is only counted.
 */
package common;

import android.support.v4.view.ViewPager;

import app.theme.the.tattoo.hand.temptedlips.MainActivity;

/** Counts the pages shown and tells the catalogue tab that comes up. */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final MainActivity activity;

    public TabPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Runs before the position check, so pages 0 and 3 or more are counted too.
        MainActivity.nextPageIndex(activity);
        TabEventBus bus = TabEventBus.getInstance(activity.getApplicationContext());
        if (position == 1) {
            // The bus drops this while no screen is registered; otherwise it keeps it as the last
            // page for tabs added later.
            bus.sendToThemes();
        } else if (position == 2) {
            bus.sendToIcons();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
