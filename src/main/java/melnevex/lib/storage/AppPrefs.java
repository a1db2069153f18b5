/*
 * Holds the keys and access helpers for the app's default SharedPreferences: debug switches, the
 * interval between checks for new issues, and a nested group of per-service debug URL keys. Most
 * helpers fetch the default preferences from the given Context on each call. Writes use apply(),
 * so the in-memory value changes at once and the disk write happens in the background.
 * ServiceUrlPrefs stores a whole map of DebugServiceUrl entries as one JSON string and reads it
 * back through Gson.
 */
package melnevex.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

import melnevex.lib.app.AppConfig;
import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;

public class AppPrefs {
    public static final String PREF_DISABLE_HTTPS = "pref_disable_https";
    public static final String PREF_VERIFY_APPSETTINGS = "pref_verify_appsettings";
    public static final String PREF_HELP_SHIFT_DEBUG = "pref_help_shift_debug";
    public static final String PREF_SET_INAPP_PRODUCT_TO_CONSUMABLE = "pref_set_inapp_product_to_consumable";
    public static final String PREF_NEW_ISSUE_FREQUENCY_CHECKING = "pref_new_issue_frequency_checking";
    public static final String DEFAULT_NEW_ISSUE_FREQUENCY = "3600";
    public static final String PREF_SHOW_CACHE_PURCHASE_LOG = "pref_show_cache_purchase_log";
    public static final String PREF_SHOW_HELP_SHIFT_LOG = "pref_show_help_shift_log";
    public static final String PREF_DISABLE_CATALOGS = "pref_disable_catalogs";

    public static int getIssueCheckIntervalMs(Context context) {
        // The preference holds seconds as a string, and the result is milliseconds: the default
        // "3600" gives 3600 * 1000 = 3600000. A non-numeric value makes parseInt throw
        // NumberFormatException. Any value above 2147483 seconds overflows int when multiplied by
        // 1000.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_NEW_ISSUE_FREQUENCY_CHECKING, DEFAULT_NEW_ISSUE_FREQUENCY)) * 1000;
    }

    public static void resetHttpsSetting(Context context) {
        // Same effect as clearHttpsDisabled; it only delegates.
        clearHttpsDisabled(context);
    }

    public static boolean isHttpsDisabled(Context context) {
        // Returns false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DISABLE_HTTPS, false);
    }

    public static void clearHttpsDisabled(Context context) {
        // Writes an explicit false rather than removing the key; isHttpsDisabled reads false
        // either way.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_DISABLE_HTTPS, false).apply();
    }

    public static void clearCatalogsDisabled(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_DISABLE_CATALOGS, false).apply();
    }

    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so the caller must
     * hold its own reference or the listener can be collected and stop firing.
     */
    public static void registerPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Must receive the same listener instance that was registered, or nothing is removed.
     */
    public static void unregisterPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Each DEBUG_URL_* constant names one backend service. The chosen URLs are kept together as a
     * JSON map stored under PREF_SWITCH_SERVICE_URL_GSON_INFO, written by saveServiceUrlJson and
     * read by getServiceUrlMap.
     */
    public static class ServiceUrlPrefs {
        public static final String PREF_SWITCH_SERVICE_URL = "pref_switch_service_url";
        public static final String PREF_SWITCH_SERVICE_URL_GSON_INFO = "pref_switch_service_url_gson_info";
        public static final String DEBUG_URL_CONTENT_API_SERVICE = "key_debug_url_content_api_service";
        public static final String DEBUG_URL_AUUSERAPI_SERVICE = "key_debug_url_auuserapi_service";
        public static final String DEBUG_URL_USERAPI_SERVICE = "key_debug_url_userapi_service";
        public static final String DEBUG_URL_USERLIBRARY_SERVICE = "key_debug_url_userlibrary_service";
        public static final String DEBUG_URL_STORE_SERVICE = "key_debug_url_store_service";
        public static final String DEBUG_URL_REPORT_PROBLEM_SERVICE = "key_debug_url_report_problem_service";
        public static final String DEBUG_URL_PAYMENT_REDEEM_GOOGLEPLAY = "key_debug_url_payment_redeem_googleplay";
        public static final String DEBUG_URL_PAYMENT_PUSH_NOTI_SERVICE = "key_debug_url_payment_push_noti_service";
        public static final String DEBUG_URL_PAYMENT_PAYSBUY_SERVICE = "key_debug_url_payment_paysbuy_service";
        public static final String DEBUG_URL_PAYMENT_PAYPLUS = "key_debug_url_payment_payplus";
        public static final String DEBUG_URL_PAYMENT_OMISE_SERVICE = "key_debug_url_payment_omise_service";
        public static final String DEBUG_URL_PAYMENT_COUNTERSERVICE_SERVICE = "key_debug_url_payment_counterservice_service";
        public static final String DEBUG_URL_PAYMENT_CENTER_SERVICE = "key_debug_url_payment_center_service";
        public static final String DEBUG_URL_PAYMENT_CENTER_API_SERVICE = "key_debug_url_payment_center_api_service";
        public static final String DEBUG_URL_PAYMENT_AIRPAY = "key_debug_url_payment_airpay";
        public static final String DEBUG_URL_MPAY_PAYMENT_SERVICE = "key_debug_url_mpay_payment_service";
        public static final String DEBUG_URL_MESSAGEAPI_SERVICE = "key_debug_url_messageapi_service";
        public static final String DEBUG_URL_LOG_API_SERVICE = "key_debug_url_log_api_service";
        public static final String DEBUG_URL_CORP_SKILLLANE = "key_debug_url_corp_skilllane";
        public static final String DEBUG_URL_CORPORATE_API_SERVICE = "key_debug_url_corporate_api_service";
        public static final String DEBUG_URL_COLLECTION_API_SERVICE = "key_debug_url_collection_api_service";
        public static final String DEBUG_URL_CATALOG_SERVICE = "key_debug_url_catalog_service";
        public static final String DEBUG_URL_BOOKSERVICE_SERVICE = "key_debug_url_bookservice_service";
        public static final String DEBUG_URL_ANALYTIC_SERVICE = "key_debug_url_analytic_service";
        public static final String DEBUG_URL_ARTICLE_API_SERVICE = "key_debug_url_article_api_service";
        public static final String DEBUG_URL_ACCOUNT_SERVICE = "key_debug_url_account_service";
        public static final String DEBUG_URL_SHOPV4_SERVICE = "key_debug_url_shopv4_service";
        public static final String DEBUG_URL_123_PAYMENT_SERVICE = "key_debug_url_123_payment_service";
        public static final String DEBUG_URL_2C2P_PAYMENT_SERVICE = "key_debug_url_2c2p_payment_service";
        public static final String DEBUG_URL_AUDIOCATALOG_SERVICE = "key_debug_url_audiocatalog_service";

        /**
         * Reads through the AppConfig singleton's context rather than a caller's, so AppConfig
         * must be set up before this is called. Returns an empty map when there are no preferences
         * or no saved JSON. Otherwise it returns the parsed map in the order of the JSON object.
         */
        public static LinkedHashMap<String, DebugServiceUrl> getServiceUrlMap() {
            LinkedHashMap<String, DebugServiceUrl> linkedHashMap = new LinkedHashMap<>();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance().getContext());
            if (defaultSharedPreferences == null) {
                return linkedHashMap;
            }
            // The empty default means nothing has been saved yet.
            String string = defaultSharedPreferences.getString(PREF_SWITCH_SERVICE_URL_GSON_INFO, "");
            // Older saved data used other JSON field names; map them to the current ones
            if (string.contains("\"g\"")) {
                // The order of the replacements matters: "d" becomes "a" before "g" becomes "d".
                // Done the other way round, the new "d" would then be turned into "a" as well. The
                // rewrite runs only when "g" appears in the text.
                string = string.replace("\"d\"", "\"a\"").replace("\"e\"", "\"b\"").replace("\"f\"", "\"c\"").replace("\"g\"", "\"d\"");
            }
            Log.d("20210424", "PrefUtils jsonString: " + string);
            // Checked after the rewrite; an empty string contains no "g", so it reaches this point
            // unchanged.
            if (TextUtils.isEmpty(string)) {
                return linkedHashMap;
            }
            // The anonymous TypeToken subclass records the full generic type, so Gson builds
            // DebugServiceUrl values instead of generic maps. Malformed JSON makes Gson throw
            // JsonSyntaxException, which is not caught here.
            return (LinkedHashMap) new com.google.gson.Gson().fromJson(string, new com.google.gson.reflect.TypeToken<LinkedHashMap<String, DebugServiceUrl>>() {
            }.getType());
        }

        public static void saveServiceUrlJson(Context context, String json) {
            // Stores the string as given, without checking it. It must be in the shape
            // getServiceUrlMap parses, or that method will throw on the next read.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SWITCH_SERVICE_URL_GSON_INFO, json).apply();
        }
    }
}
