// Stand-in for Crashlytics (Fabric-era com.crashlytics.android.Crashlytics), which is not served:
// keeps the breadcrumb log, the custom keys and the user id in memory and writes them to logcat;
// nothing is sent anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final int MAX_LOG = 64;

    private static final List<String> LOG = new ArrayList<>();
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static String userIdentifier;
    private static boolean started;

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized void log(String message) {
        if (LOG.size() == MAX_LOG) {
            LOG.remove(0);
        }
        LOG.add(message);
        Log.d(TAG, String.valueOf(message));
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized List<String> getLog() {
        return new ArrayList<>(LOG);
    }

    public static synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(KEYS);
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }
}
