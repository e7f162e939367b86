package app.analytics.sdk;

import android.app.Application;

/**
 * Stand-in for the analytics SDK, which is not served: init keeps the key and does nothing else.
 */
public class AnalyticsInit {
    private static String appKey;

    public static void init(Application application, String key) {
        appKey = key;
    }
}
