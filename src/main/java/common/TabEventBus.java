package common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of the main screen to its tabs. The tabs add themselves; events go out only while a
 * screen is registered, that is while it is in front.
 */
public class TabEventBus {
    public static final int RESUMED = 0;
    public static final int THEMES = 1;
    public static final int ICONS = 2;
    public static final int APPLIED = 3;
    public static final int CHOOSE_HOME = 4;

    /** A tab taking the events. */
    public interface Tab {
        void onTabEvent(int event);
    }

    private static TabEventBus instance;

    private final List<Tab> tabs = new ArrayList<Tab>();
    private Object screen;
    // The page event (THEMES or ICONS) since the screen registered: the pager makes its tabs only
    // once the window is attached, after the screen's first onResume, so a tab added later still
    // gets it.
    private int lastPage = -1;

    /** One bus for the whole app, whatever the context. */
    public static synchronized TabEventBus getInstance(Context context) {
        // The context is neither kept nor read, so every context gets the same bus.
        if (instance == null) {
            instance = new TabEventBus();
        }
        return instance;
    }

    public void register(Object screen) {
        this.screen = screen;
        // A new screen starts with no page, so nothing is replayed until it sends THEMES or ICONS.
        lastPage = -1;
    }

    public void unregister(Object screen) {
        // Only the registered screen can clear itself. A late unregister from an earlier screen,
        // after another one registered, is ignored.
        if (this.screen == screen) {
            this.screen = null;
        }
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        // Replays the last page event to a tab made after that event was sent.
        if (screen != null && lastPage != -1) {
            tab.onTabEvent(lastPage);
        }
    }

    public void removeTab(Tab tab) {
        tabs.remove(tab);
    }

    public void notifyResumed() {
        send(RESUMED);
    }

    public void sendToThemes() {
        send(THEMES);
    }

    public void sendToIcons() {
        send(ICONS);
    }

    public void notifyApplied() {
        send(APPLIED);
    }

    public void notifyChooseHome() {
        send(CHOOSE_HOME);
    }

    private void send(int event) {
        // With no screen in front, events are dropped, not queued.
        if (screen == null) {
            return;
        }
        if (event == THEMES || event == ICONS) {
            lastPage = event;
        }
        // Iterates over a copy, so a tab may add or remove tabs from its handler.
        for (Tab tab : new ArrayList<Tab>(tabs)) {
            tab.onTabEvent(event);
        }
    }
}
