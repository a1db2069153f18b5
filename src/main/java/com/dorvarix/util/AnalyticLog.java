package com.dorvarix.util;

import android.util.Log;

/**
 * The SDK's log; silent until init(true).
 */
public class AnalyticLog {

    private static final String TAG = "S4M";
    private static boolean enabled;

    public static void init(boolean loggingEnabled) {
        enabled = loggingEnabled;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warning(String message) {
        if (enabled) {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
