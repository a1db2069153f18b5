package app.util;

import android.content.Context;
import android.util.Log;

/**
 * Screen and event tracking of the reader module. Hits go to the log under the "Analytics" tag;
 * nothing is sent before init(Context) has run.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private static Context appContext;

    private Analytics() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static boolean ready() {
        return appContext != null;
    }

    public static void trackScreen(String screenName) {
        if (ready()) {
            Log.i(TAG, "screen: " + screenName);
        }
    }

    public static void logScreen(String screenName) {
        trackScreen(screenName);
    }

    public static void trackEvent(String category, String action, String label) {
        if (ready()) {
            Log.i(TAG, "event: " + category + " / " + action + " / " + label);
        }
    }

    public static void trackEvent(String category, String action, String label, long value) {
        if (ready()) {
            Log.i(TAG, "event: " + category + " / " + action + " / " + label + " = " + value);
        }
    }

    public static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
