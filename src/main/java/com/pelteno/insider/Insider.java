package com.pelteno.insider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.inapps.InAppManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the Insider SDK: events, purchases, user attributes, deep-link data and pushes
 * go through {@code Insider.Instance}.
 */
public enum Insider {
    Instance;

    private static final String TAG = "Insider";
    private static final String PREFS = "insider_prefs";

    /** Theme of the views the SDK builds in code (in-app dialogs). */
    public static int activityTheme = android.R.style.Theme_DeviceDefault_Light_Dialog;

    private InsiderCore2 core;
    private InAppManager inAppManager = new InAppManager();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Object> userAttributes = new HashMap<>();
    private final Map<String, String> deepLinkingData = new HashMap<>();
    private final List<String> logs = new ArrayList<>();

    /** The core of the running app: made, with its in-apps and sessions, at the app's first call. */
    public synchronized InsiderCore2 getCore(Context context) {
        Context app = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (app != null && (core == null || core.getContext() != app)) {
            core = new InsiderCore2(context);
            inAppManager = new InAppManager();
            InsiderCore.watchSessions(core);
        }
        return core;
    }

    public InAppManager getInAppManager() {
        return inAppManager;
    }

    public synchronized void tagEvent(Context context, String name) {
        try {
            getCore(context);
            JSONObject event = new JSONObject();
            event.put("event_name", name);
            event.put("timestamp", System.currentTimeMillis() / 1000);
            events.add(event);
            if (context instanceof Activity) {
                inAppManager.showInApp(name, (Activity) context);
            }
        } catch (Exception e) {
            putLog(e);
        }
    }

    public synchronized void trackPurchasedItems(Context context, String id, String name, String category,
                                                 String brand, String variant, double price, String currency) {
        try {
            getCore(context);
            JSONObject event = new JSONObject();
            event.put("event_name", "purchase");
            event.put("product_id", id);
            event.put("name", name);
            event.put("category", category);
            event.put("brand", brand);
            event.put("variant", variant);
            event.put("price", price);
            event.put("currency", currency);
            event.put("timestamp", System.currentTimeMillis() / 1000);
            events.add(event);
        } catch (Exception e) {
            putLog(e);
        }
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void setUserAttributes(Map<String, ?> attributes) {
        if (attributes != null) {
            userAttributes.putAll(attributes);
        }
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return new HashMap<>(userAttributes);
    }

    public synchronized void putDeepLinkingData(String key, String value) {
        deepLinkingData.put(key, value);
    }

    public synchronized String getDeepLinkingData(String key) {
        return deepLinkingData.get(key);
    }

    public void handleNotification(Context context, RemoteMessage remoteMessage) {
        getCore(context);
        InsiderUtils.handleRemoteMessage(context, remoteMessage);
    }

    /** Fetches the current push token and keeps it for the next request. */
    public void refreshDeviceToken() {
        try {
            if (core == null) {
                return;
            }
            final SharedPreferences prefs = core.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                    result -> prefs.edit().putString("device_token", result.getToken()).apply());
        } catch (Exception e) {
            putLog(e);
        }
    }

    public String getDeviceToken() {
        return core == null ? null
                : core.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("device_token", null);
    }

    public synchronized void putLog(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        logs.add(Log.getStackTraceString(throwable));
        Log.w(TAG, throwable.toString());
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }
}
