/*
 * Reports a shop item's categories and publisher as analytics events and filters out values that
 * carry no information. Each public track method checks its value with isValidId or isValidName.
 * When the value passes, it hands a fixed event name, a fixed key and the value to sendEvent,
 * which looks up the AnalyticsApplication from AppConfig on every call. The class holds no state,
 * so one instance can serve any number of calls.
 */
package melnevex.libv3.analytics;

import android.app.Activity;
import android.text.TextUtils;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;

public class ShopTracker {

    /**
     * Drops the event silently if any of the three strings is null or empty, so callers need not
     * check the value first.
     */
    private void sendEvent(String eventName, String key, String value, Activity activity) {
        if (!TextUtils.isEmpty(value) &&
                !TextUtils.isEmpty(key) &&
                !TextUtils.isEmpty(eventName)) {
            AnalyticsApplication app =
                    (AnalyticsApplication) AppConfig.getInstance().getContext();
            app.trackEventNoValue(eventName, key, value, activity);
        }
    }

    public boolean isValidId(String id) {
        // Rejects null, empty and "0"; for example, "12" passes, but "0" is treated as no id.
        if (TextUtils.isEmpty(id) || id.equalsIgnoreCase("0")) {
            return false;
        }
        return true;
    }

    public boolean isValidName(String value) {
        // Matching ignores case, so "N/A" and "Root" are rejected just like "n/a" and "root".
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("n/a") ||
                value.equalsIgnoreCase("root")) {
            return false;
        }
        return true;
    }

    public void trackPrimaryCategoryId(String primaryCategoryId, Activity activity) {
        if (isValidId(primaryCategoryId)) {
            sendEvent("shop-detail-category", "primary-category-id", primaryCategoryId, activity);
        }
    }

    public void trackPrimaryCategoryName(String primaryCategoryName, Activity activity) {
        if (isValidName(primaryCategoryName)) {
            sendEvent("shop-detail-category", "primary-category-name", primaryCategoryName, activity);
        }
    }

    public void trackPublisherId(String publisherId, Activity activity) {
        if (isValidId(publisherId)) {
            sendEvent("shop-detail-publisher", "publisher-id", publisherId, activity);
        }
    }

    public void trackPublisherName(String publisherName, Activity activity) {
        if (isValidName(publisherName)) {
            sendEvent("shop-detail-publisher", "publisher-name", publisherName, activity);
        }
    }

    public void trackSecondaryCategoryId(String secondaryCategoryId, Activity activity) {
        if (isValidId(secondaryCategoryId)) {
            sendEvent("shop-detail-category", "secondary-category-id", secondaryCategoryId, activity);
        }
    }

    public void trackSecondaryCategoryName(String secondaryCategoryName, Activity activity) {
        if (isValidName(secondaryCategoryName)) {
            sendEvent("shop-detail-category", "secondary-category-name", secondaryCategoryName, activity);
        }
    }
}
