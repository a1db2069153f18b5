/*
 * Sends app events to the Facebook SDK through AppEventsLogger, building a new logger for the
 * given app id on every call. The public methods build a Bundle of parameters and hand it to a
 * shared helper or to the logger directly. Every send is skipped when the app id is null or empty
 * or the context is null. Checkout and purchase events carry a value to sum. Map-based events have
 * their two time-spent keys renamed first. A stateless instance is shared through a lazily created
 * singleton.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookEventLogger {
    public static final String packageIdKey = "Package ID";
    public static final String subscriptionKey = "Subscription";
    private static FacebookEventLogger instance;

    /**
     * Stores every value as a string under its translated key. If two source keys translate to the
     * same name, for example "Time spent (s)" and "Time spent second", the one iterated later
     * overwrites the other.
     */
    private Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (String key : map.keySet()) {
            bundle.putString(translateKey(key), map.get(key));
        }
        return bundle;
    }

    public static FacebookEventLogger getInstance() {
        if (instance == null) {
            instance = new FacebookEventLogger();
        }
        return instance;
    }

    /**
     * Maps "Time spent (s)" to "Time spent second" and "Time spent [bucketed]" to "Time spent
     * bucketed", and returns all other keys unchanged. Calling equals on the constants means a
     * null key simply falls through and is returned as null.
     */
    private String translateKey(String key) {
        return AbstractAnalyticsTracker.timeSpentSecondsKey.equals(key) ? "Time spent second" : AbstractAnalyticsTracker.timeSpentBucketedKey.equals(key) ? "Time spent bucketed" : key;
    }

    /**
     * valueToSum is passed to the SDK as the event's numeric value, next to the parameter bundle.
     */
    private void logValueEvent(Context context, String appId, String eventName, double valueToSum, Bundle bundle) {
        if (!TextUtils.isEmpty(appId) && context != null) {
            AppEventsLogger
                    .newLogger(context, appId)
                    .logEvent(eventName, valueToSum, bundle);
        }
    }

    private void logBundleEvent(Context context, String appId, String eventName, Bundle bundle) {
        if (!TextUtils.isEmpty(appId) && context != null) {
            AppEventsLogger
                    .newLogger(context, appId)
                    .logEvent(eventName, bundle);
        }
    }

    /**
     * Uses the SDK's fb_content_type and fb_currency parameters plus the custom "Package ID" key,
     * and logs the result as fb_mobile_initiated_checkout with the given value.
     */
    public void logCheckout(Context context, String appId, String contentType, String packageId, String currency, double valueToSum) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", contentType);
        bundle.putString(packageIdKey, packageId);
        bundle.putString("fb_currency", currency);
        logValueEvent(context, appId, "fb_mobile_initiated_checkout", valueToSum, bundle);
    }

    /**
     * Sends no value, only the registration method under fb_registration_method.
     */
    public void logRegistration(Context context, String appId, String registrationMethod) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", registrationMethod);
        logBundleEvent(context, appId, "fb_mobile_complete_registration", bundle);
    }

    /**
     * Builds the same bundle as logCheckout but logs it as fb_mobile_purchase, so both events can
     * be compared by package and currency.
     */
    public void logPurchase(Context context, String appId, String contentType, String packageId, String currency, double valueToSum) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", contentType);
        bundle.putString(packageIdKey, packageId);
        bundle.putString("fb_currency", currency);
        logValueEvent(context, appId, "fb_mobile_purchase", valueToSum, bundle);
    }

    /**
     * Logs the name alone, with no parameters or value.
     */
    public void logSimpleEvent(Context context, String appId, String eventName) {
        if (!TextUtils.isEmpty(appId) && context != null) {
            AppEventsLogger
                    .newLogger(context, appId)
                    .logEvent(eventName);
        }
    }

    /**
     * The map is converted only after the app id and context checks pass. A null map therefore
     * throws only when an event would actually be sent.
     */
    public void logMappedEvent(Context context, String appId, String eventName, Map<String, String> map) {
        if (!TextUtils.isEmpty(appId) && context != null) {
            AppEventsLogger
                    .newLogger(context, appId)
                    .logEvent(eventName, toBundle(map));
        }
    }
}
