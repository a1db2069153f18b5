/*
 * Works out which of three environments the running app is in, and holds the set of service URL
 * entries that can be overridden for debugging. Environment2.getEnvironment first checks a
 * process-wide debug flag, set through setDebugEnabled. If that is off, it checks whether the
 * installed package's version name contains "build"; otherwise it reports release. DebugUrlConfig
 * fills an ordered map of 26 entries once, when the class is first initialised, hands that same
 * map to callers, and can serialise it with Gson into app preferences. The two nested classes
 * share only the static flag, which Environment2 reads and DebugUrlConfig never touches.
 */
package melnevex.lib.debug;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPrefs;
import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;

public class BuildEnvironment {

    /**
     * Process-wide switch that stays false until setDebugEnabled is called; getEnvironment reads
     * it on every call, so flipping it changes later results.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
    }

    public static class Environment2 {
        public static final int ENV_DEBUG = 0;
        public static final int ENV_BUILD = 1;
        public static final int ENV_RELEASE = 2;

        /**
         * Checks in a fixed priority: debug flag, then build version name, then release. Any
         * exception leaves env at its initial ENV_RELEASE, so a failed check means release.
         * Example: with the flag false, a version name containing "Build" gives ENV_BUILD, while
         * with the flag true the result is ENV_DEBUG whatever the version name. A null version
         * name makes toLowerCase throw inside isBuildVersion; the catch here swallows it and
         * ENV_RELEASE is returned.
         */
        @EnvironmentKind
        public static int getEnvironment(Context context) {
            @EnvironmentKind
            int env = ENV_RELEASE;
            try {
                if (isDebugEnabled()) {
                    env = ENV_DEBUG;
                } else {
                    if (isBuildVersion(context)) {
                        env = ENV_BUILD;
                    } else {
                        env = ENV_RELEASE;
                    }
                }
            } catch (Exception e) {
                // fall back to release
            }
            return env;
        }

        private static boolean isDebugEnabled() {
            return debugEnabled;
        }

        /**
         * True only when the debug flag is off and the version name lacks "build", or when a check
         * throws; each call queries the package manager again.
         */
        public static boolean isRelease(Context context) {
            return getEnvironment(context) == ENV_RELEASE;
        }

        // a version name containing "build" marks a build version
        private static boolean isBuildVersion(Context context) {
            // A null context cannot reach the package manager, so it counts as not a build version
            // instead of throwing.
            if (context == null) {
                return false;
            }

            String versionName;
            // Looks up this app's own package with no flags; a failed lookup, such as
            // NameNotFoundException, is treated as not a build version.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                return false;
            }

            // The match is case-insensitive and can be anywhere in the name, so "Build", "BUILD"
            // and "prebuild" all match; a null versionName throws here and getEnvironment catches
            // it.
            return versionName.toLowerCase().contains("build");
        }

        /**
         * Marks ints that hold one of the ENV_ constants; with source retention it cannot be seen
         * at runtime through reflection, and no code here checks the values it marks.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface EnvironmentKind {
        }

    }

    /**
     * Each key constant stands for one service entry: it is the map key and also the second
     * builder argument, so changing a constant's string changes the key under which that entry is
     * stored and serialised.
     */
    public static class DebugUrlConfig {

        // Keys of the debug service URLs
        public static final String SERVICE_URL_ACCOUNT_SERVICE     = "key_debug_url_account_service";
        public static final String SERVICE_URL_CATALOG_SERVICE     = "key_debug_url_catalog_service";
        public static final String SERVICE_URL_SHOPV4_SERVICE      = "key_debug_url_shopv4_service";
        public static final String SERVICE_URL_USERAPI_SERVICE     = "key_debug_url_userapi_service";
        public static final String SERVICE_URL_USERLIBRARY_SERVICE = "key_debug_url_userlibrary_service";
        public static final String SERVICE_URL_PAYMENT_2C2P_SERVICE = "key_debug_url_2c2p_payment_service";
        public static final String SERVICE_URL_STORE_SERVICE = "key_debug_url_store_service";
        public static final String SERVICE_URL_BOOKSERVICE_SERVICE = "key_debug_url_bookservice_service";
        public static final String SERVICE_URL_MESSAGEAPI_SERVICE = "key_debug_url_messageapi_service";
        public static final String SERVICE_URL_AUDIOCATALOG_SERVICE = "key_debug_url_audiocatalog_service";
        public static final String SERVICE_URL_AUUSERAPI_SERVICE = "key_debug_url_auuserapi_service";
        public static final String SERVICE_URL_CORPORATE_API_SERVICE = "key_debug_url_corporate_api_service";

        //payment
        public static final String PAYMENT_REDEEM_GOOGLE_PLAY = "key_debug_url_payment_redeem_googleplay";
        public static final String PAYMENT_PAYSBUY_SERVICE = "key_debug_url_payment_paysbuy_service";
        public static final String PAYMENT_OMISE_SERVICE = "key_debug_url_payment_omise_service";
        public static final String PAYMENT_COUNTER_SERVICE = "key_debug_url_payment_counterservice_service";
        public static final String PAYMENT_AIR_PAY = "key_debug_url_payment_airpay";
        public static final String PAYMENT_PAYPLUS = "key_debug_url_payment_payplus";
        public static final String PAYMENT_CENTER_SERVICE = "key_debug_url_payment_center_service";

        //content api
        public static final String CONTENT_API_SERVICE = "key_debug_url_content_api_service";
        //collection api
        public static final String COLLECTION_API_SERVICE = "key_debug_url_collection_api_service";
        //article api
        public static final String ARTICLE_API_SERVICE = "key_debug_url_article_api_service";

        // 123 payment
        final public static String PAYMENT_123_SERVICE = "key_debug_url_123_payment_service";

        // mpay payment
        public final static String SERVICE_URL_MPAY_PAYMENT = "key_debug_url_mpay_payment_service";


        public final static String SERVICE_URL_REPORT_PROBLEM_SERVICE = "key_debug_url_report_problem_service";
        public final static String SERVICE_URL_MESSAGE_PUSHNOTI_SERVICE = "key_debug_url_payment_push_noti_service";

        /**
         * Insertion-ordered, so iterating getServiceUrls and the JSON written by saveServiceUrls
         * both follow the order of the put calls below.
         */
        private static final LinkedHashMap<String, DebugServiceUrl> serviceUrls = new LinkedHashMap<String, DebugServiceUrl>();
        static {
            // Runs once, on first initialisation of DebugUrlConfig. All 26 keys are distinct, so
            // no put replaces an earlier entry. A new service needs both a key constant and a put
            // here before it appears in the map and the saved JSON.
            serviceUrls.put(SERVICE_URL_ACCOUNT_SERVICE , new DebugServiceUrl.Builder("Account Service" ,SERVICE_URL_ACCOUNT_SERVICE).build());
            serviceUrls.put(SERVICE_URL_CATALOG_SERVICE , new DebugServiceUrl.Builder("Catalog Service", SERVICE_URL_CATALOG_SERVICE).build());
            serviceUrls.put(SERVICE_URL_SHOPV4_SERVICE, new DebugServiceUrl.Builder("ShopV4 Service" ,SERVICE_URL_SHOPV4_SERVICE).build());
            serviceUrls.put(SERVICE_URL_USERAPI_SERVICE , new DebugServiceUrl.Builder("UserApi Service" , SERVICE_URL_USERAPI_SERVICE).build());
            serviceUrls.put(SERVICE_URL_USERLIBRARY_SERVICE , new DebugServiceUrl.Builder("UserLibrary Service",SERVICE_URL_USERLIBRARY_SERVICE).build());
            serviceUrls.put(SERVICE_URL_PAYMENT_2C2P_SERVICE , new DebugServiceUrl.Builder("2C2P Payment Service" ,SERVICE_URL_PAYMENT_2C2P_SERVICE).build());
            serviceUrls.put(SERVICE_URL_STORE_SERVICE , new DebugServiceUrl.Builder("Store Service" ,SERVICE_URL_STORE_SERVICE).build());
            serviceUrls.put(SERVICE_URL_BOOKSERVICE_SERVICE , new DebugServiceUrl.Builder("Book.asmx Service" ,SERVICE_URL_BOOKSERVICE_SERVICE).build());
            serviceUrls.put(SERVICE_URL_MESSAGEAPI_SERVICE , new DebugServiceUrl.Builder("Message api Service" , SERVICE_URL_MESSAGEAPI_SERVICE).build());
            serviceUrls.put(SERVICE_URL_AUDIOCATALOG_SERVICE , new DebugServiceUrl.Builder("Audio catalog Service" , SERVICE_URL_AUDIOCATALOG_SERVICE).build());
            serviceUrls.put(SERVICE_URL_AUUSERAPI_SERVICE , new DebugServiceUrl.Builder("Audio UserApi Service" ,SERVICE_URL_AUUSERAPI_SERVICE).build());
            serviceUrls.put(SERVICE_URL_CORPORATE_API_SERVICE , new DebugServiceUrl.Builder("Corporate UserApi Service" ,SERVICE_URL_CORPORATE_API_SERVICE).build());

            //payment
            serviceUrls.put(PAYMENT_REDEEM_GOOGLE_PLAY , new DebugServiceUrl.Builder("Redeem Payment Googleplay Service" ,PAYMENT_REDEEM_GOOGLE_PLAY).build());
            serviceUrls.put(PAYMENT_PAYSBUY_SERVICE , new DebugServiceUrl.Builder("Payment Paysbuy Service" ,PAYMENT_PAYSBUY_SERVICE).build());
            serviceUrls.put(PAYMENT_OMISE_SERVICE , new DebugServiceUrl.Builder("Payment Omise Service" ,PAYMENT_OMISE_SERVICE).build());
            serviceUrls.put(PAYMENT_COUNTER_SERVICE , new DebugServiceUrl.Builder("Payment Counterservice Service",PAYMENT_COUNTER_SERVICE).build());
            serviceUrls.put(PAYMENT_AIR_PAY , new DebugServiceUrl.Builder("Payment AirPay" ,PAYMENT_AIR_PAY).build());
            serviceUrls.put(PAYMENT_PAYPLUS , new DebugServiceUrl.Builder("Payment PayPlus" , PAYMENT_PAYPLUS).build());
            serviceUrls.put(PAYMENT_CENTER_SERVICE, new DebugServiceUrl.Builder("Payment Center Service" ,PAYMENT_CENTER_SERVICE).build());
            //Content api
            serviceUrls.put(CONTENT_API_SERVICE, new DebugServiceUrl.Builder("Content API Service" ,CONTENT_API_SERVICE).build());

            // collection api
            serviceUrls.put(COLLECTION_API_SERVICE, new DebugServiceUrl.Builder("Collection API Service", COLLECTION_API_SERVICE).build());
            //Article api
            serviceUrls.put(ARTICLE_API_SERVICE, new DebugServiceUrl.Builder("Article API Service" ,ARTICLE_API_SERVICE).build());

            //payment 123 server
            serviceUrls.put(PAYMENT_123_SERVICE , new DebugServiceUrl.Builder("123 Payment Service" ,PAYMENT_123_SERVICE).build());
            //mpay payment
            serviceUrls.put(SERVICE_URL_MPAY_PAYMENT , new DebugServiceUrl.Builder("MPayService" ,SERVICE_URL_MPAY_PAYMENT).build());
           // report problem
            serviceUrls.put(SERVICE_URL_REPORT_PROBLEM_SERVICE , new DebugServiceUrl.Builder("Report Problem Service" ,SERVICE_URL_REPORT_PROBLEM_SERVICE).build());

            serviceUrls.put(SERVICE_URL_MESSAGE_PUSHNOTI_SERVICE , new DebugServiceUrl.Builder("FCM Push Noti Service" ,SERVICE_URL_MESSAGE_PUSHNOTI_SERVICE).build());

        }

        /**
         * Returns the shared map itself, not a copy, so any changes callers make to it are what a
         * later saveServiceUrls writes.
         */
        public static LinkedHashMap<String, DebugServiceUrl> getServiceUrls() {
            return serviceUrls;
        }

        /**
         * The anonymous TypeToken subclass captures the full parameterised map type, so Gson
         * serialises with that declared type rather than the erased runtime class.
         */
        private static String toJson(LinkedHashMap<String, DebugServiceUrl> serviceURLs) {
            Gson gson = new Gson();
            TypeToken typeToken = new TypeToken<LinkedHashMap<String, DebugServiceUrl>>() {
            };
            String json = gson.toJson(serviceURLs, typeToken.getType());
            return json;
        }

        /**
         * Writes the current contents of the shared map; changes made through getServiceUrls are
         * stored only when this is called.
         */
        public static void saveServiceUrls() {
            DebugUrlConfig.persistServiceUrls(serviceUrls);
        }

        private static void persistServiceUrls(LinkedHashMap<String, DebugServiceUrl> serviceURLs) {
            String jsonObject = toJson(serviceURLs);
            // Stores the whole map as one JSON string through AppPrefs, using the Context held by
            // the AppConfig singleton rather than one passed in.
            AppPrefs.ServiceUrlPrefs.saveServiceUrlJson(AppConfig.getInstance().getContext(), jsonObject);
        }
    }

}
