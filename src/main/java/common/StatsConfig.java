package common;

/** The statistics' app key and channel, set once at start. */
public class StatsConfig {
    private static String appKey;
    private static String channel;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setChannel(String name) {
        channel = name;
    }

    /**
     * Both values stay null until their setter runs, and nothing here checks that it did.
     */
    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }
}
