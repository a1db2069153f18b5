/*
 * Resolves the base address of each backend service the app calls, letting a stored per-service
 * debug setting override both the environment and the scheme. Each service has a router getter
 * that reads its setting through getServiceUrlStored. Depending on the environment mode, the
 * router returns the production getter's result, the dev getter's result, or the entry's custom
 * address as is. The production and dev getters read the same entry again only to choose the
 * scheme, falling back to the shared useHttps flag. They then pass a fixed or setter-filled
 * address through avoidHttps, which can only lower https to http. Nothing is cached, so a changed
 * preference, flag or setter value applies on the next call.
 */
package melnevex.lib.download;

import android.text.TextUtils;

import java.util.Map;

import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;
import melnevex.lib.storage.AppPrefs.ServiceUrlPrefs;

import org.apache.commons.lang3.StringUtils;

/**
 * All state is static and shared across the process, and no instance is ever needed. Every getter
 * recomputes its result from the constants, the setter-filled fields, the useHttps flag and the
 * preference map, so callers should not keep a returned address if settings may change.
 */
public class ServiceUrls {

    /**
     * Fixed addresses, mostly in production and dev pairs; a router picks one of the pair from the
     * stored debug mode. A getter may later lower the scheme to http through avoidHttps, but
     * nothing in this class raises an http constant to https except getAnalyticsLogUrl.
     */
    private static final String corporateUrl = "https://corporate.service.example/";
    private static final String corporateHttpUrl = "http://corporate.service.example/";
    private static final String messageUrl = "https://message.service.example/";
    private static final String meCatalogUrl = "https://me-catalog.service.example/";
    private static final String meCatalogDevUrl = "http://me-catalog-dev.service.example/";
    private static final String analyticsUrl = "http://analytics.service.example/";
    /**
     * Holds the same text as analyticsUrl, so getAnalyticsUrl and getAnalyticsAltUrl return equal
     * results whenever the analytics entry leaves them on the same path.
     */
    private static final String analyticsAltUrl = "http://analytics.service.example/";
    private static final String auCatalogUrl = "https://au-catalog.service.example/";
    private static final String auCatalogDevUrl = "http://au-catalog-dev.service.example/";
    private static final String accountsUrl = "https://accounts.service.example/";
    private static final String accountsDevUrl = "http://accounts-dev.service.example/";
    private static final String pushRegUrl = "http://push-reg.service.example/";
    private static final String pushRegDevUrl = "http://push-reg-dev.service.example/";
    private static final String analyticsLogUrl = "http://analytics-log.service.example/";
    private static final String analyticsLogDevUrl = "http://analytics-log-dev.service.example/";
    private static final String userLibraryUrl = "https://user.service.example/";
    private static final String payment2c2pUrl = "https://pymt-2c2p.shop.example/";
    private static final String payment2c2pDevUrl = "http://pymt-2c2p-dev.service.example/";
    private static final String userLibraryDevUrl = "http://user-dev.service.example/";
    /**
     * Unlike most entries, this one carries a path segment and no trailing slash, so callers must
     * add the separator themselves before appending further path parts.
     */
    private static final String payRedeemGoogleplayUrl = "https://pymt-android.service.example/android";
    private static final String payRedeemGoogleplayDevUrl = "https://pymt-android-dev.service.example/android";
    private static final String contentUrl = "https://content.service.example/";
    private static final String contentDevUrl = "http://content-server-dev.service.example/";
    private static final String collectionUrl = "https://collection.service.example/";
    private static final String collectionDevUrl = "http://collection-dev.service.example/";
    private static final String pushNotiUrl = "https://push.service.example/";
    private static final String paymentCenterUrl = "https://paymentcenter.service.example/";
    private static final String pushNotiDevUrl = "https://push-dev.service.example/";
    private static final String paymentCenterServiceDevUrl = "https://paymentcenter-dev.service.example/";
    /**
     * No trailing slash here, unlike most constants; the same holds for paysbuyAltUrl, backendUrl
     * and backendDevUrl.
     */
    private static final String paysbuyUrl = "https://pymt-paysbuy.service.example";
    private static final String articleUrl = "https://article.service.example/";
    private static final String paysbuyAltUrl = "http://pymt-paysbuy.service.example";
    private static final String articleDevUrl = "http://article-dev.service.example/";
    private static final String counterServiceUrl = "https://pymt-counterservice.service.example/";
    /**
     * Not final: it starts empty and changes only through setBookServiceUrl.
     * getBookServiceDefaultUrl reads it at call time, so the setter has to run before the first
     * book-service request or that request gets the initial value.
     */
    private static String bookServiceUrl = "";
    /**
     * Filled only by setMelnevexServiceUrl and returned unchanged by getMelnevexServiceUrl, with
     * no debug routing or scheme handling.
     */
    private static String melnevexServiceUrl = "";
    private static final String counterServiceDevUrl = "http://pymt-counterservice-dev.service.example/";
    /**
     * Filled by setBookServiceDevUrl and read by getBookServiceDevUrl, which still applies
     * avoidHttps to whatever was set.
     */
    private static String bookServiceDevUrl = "";
    private static final String airpayUrl = "https://pymt-airpay.service.example/";
    /**
     * Returned unchanged by getAppServiceUrl after setAppServiceUrl fills it; neither the debug
     * entries nor useHttps affect it.
     */
    private static String appServiceUrl = "";
    private static final String airpayDevUrl = "https://pymt-airpay-dev.service.example/";
    /**
     * Returned as is by getCloudServiceUrl; no debug entry or scheme flag is consulted for it.
     */
    private static String cloudServiceUrl = "http://legacy.service.example/Service.asmx/";
    private static final String payPlusUrl = "https://pymt-payplus.service.example/";
    /**
     * Filled by setStoreServiceUrl and read by getStoreServiceUrl, which applies avoidHttps and
     * the /jsons/ to /json/ rewrite at read time.
     */
    private static String storeServiceUrl = "";
    private static final String payPlusDevUrl = "http://pymt-payplus-dev.service.example/";
    private static String storeServiceDevUrl = "";
    private static final String omiseUrl = "https://pymt-omise.service.example/";
    /**
     * Preset address that setOperatorAccountServiceUrl can replace; its getter returns it raw,
     * without scheme handling.
     */
    private static String operatorAccountServiceUrl = "http://op-telco.shop.example/services/accountservice.svc/json/";
    private static final String omiseDevUrl = "http://pymt-omise-dev.service.example/";
    /**
     * Ends with a query parameter name and its equals sign, so a caller appends the app id
     * directly to the returned text.
     */
    private static final String widgetUrl = "http://widget.shop.example/getwidget.aspx?appid=";
    private static final String paymentCenterAltUrl = "https://paymentcenter.service.example/";
    /**
     * Default checkout address that setEmallCheckoutUrl can replace; getEmallCheckoutUrl returns
     * whichever value is current, unprocessed.
     */
    private static String emallCheckoutUrl = "http://emall.partner.example/CheckOutEx.aspx";
    private static final String paymentCenterServiceAltDevUrl = "http://paymentcenter-dev.service.example/";
    private static final String shopV4DevUrl = "https://servicev4-shop-dev.service.example/";
    private static final String payment123Url = "https://pymt-123.service.example/";
    private static final String shopUrl = "https://shop.service.example/";
    private static final String payment123DevUrl = "http://pymt-123-dev.service.example/";
    public static boolean useHttps = true;
    private static final String mpayUrl = "https://pymt-mpay.service.example/";
    public static boolean debugFlag = false;
    public static boolean isDebug = false;
    private static final String mpayDevUrl = "http://pymt-mpay-dev.service.example/";
    /**
     * Public constant that callers read directly, so it bypasses both the debug entries and the
     * useHttps flag.
     */
    public static final String bookServiceAsmxUrl = "http://service2-80.shop.example/bookservice.asmx/";
    private static final String backendUrl = "https://backend.service.example";
    private static final String backendDevUrl = "http://backend-dev.service.example";
    private static final String auUserUrl = "http://au-user.service.example/";
    private static final String auUserDevUrl = "http://au-user-dev.service.example/";
    private static final String meUserUrl = "https://me-user.service.example/";
    private static final String meUserDevUrl = "http://me-user-dev.service.example/";
    private static final String logUrl = "https://log.service.example/";
    private static final String logDevUrl = "http://log-dev.service.example/";

    /**
     * Dev address for the book service. The scheme comes from the book-service entry when that
     * entry has a key, otherwise from useHttps. The address itself is the setter-filled
     * bookServiceDevUrl, so the result depends on setBookServiceDevUrl having been called first.
     */
    public static String getBookServiceDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_bookservice_service");
        // An entry counts only when it exists and its key is non-empty; a present entry with an
        // empty key is treated exactly like no entry, so the global flag decides. The same test
        // recurs in every scheme-aware getter below.
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = bookServiceDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    public static String getReportProblemDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_report_problem_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = backendDevUrl;
        final String resultX = avoidHttps(useHttpsx, storedUrl);
        return resultX;
    }

    /**
     * Router pattern shared by every service below. With no entry, or one with an empty key, it
     * takes the production getter. Otherwise the entry's environment mode selects production, dev,
     * or the entry's own custom address.
     */
    public static String getCatalogUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_catalog_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getMeCatalogUrl();
        }

        // The production and dev getters called from here look up the same entry again, so the
        // mode and the scheme are each read from the preference map at the moment of their own
        // call.
        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getMeCatalogUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getMeCatalogDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                // The custom address is returned exactly as stored; neither the entry's https flag
                // nor useHttps is applied to it, so its scheme is whatever was entered.
                return debugServiceUrl.getCustomUrl();
            default:
                // Any other mode value yields this literal text instead of an address, so a caller
                // building a request from it gets a malformed address rather than an exception.
                // Every router below ends the same way.
                return "url not available";
        }
    }

    public static String getReportProblemBackendUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_report_problem_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = backendUrl;
        final String resultX = avoidHttps(useHttpsx, storedUrl);
        return resultX;
    }

    /**
     * meCatalogDevUrl is plain http, so the flag computed here cannot change it; avoidHttps only
     * ever lowers the scheme.
     */
    public static String getMeCatalogDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_catalog_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = meCatalogDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Routes report-problem requests; its production branch is getReportProblemBackendUrl, and
     * both branches share the single report-problem entry.
     */
    public static String getReportProblemUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_report_problem_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getReportProblemBackendUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getReportProblemBackendUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getReportProblemDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production catalog address. With the catalog entry's https flag true, or no entry and
     * useHttps true, the https constant is returned as is; with false, its scheme becomes http.
     */
    public static String getMeCatalogUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_catalog_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = meCatalogUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the store service; getPaymentUrl delegates here, so payment requests follow the
     * store entry too.
     */
    public static String getStoreUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_store_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getStoreServiceUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getStoreServiceUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getStoreServiceDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * @return collection url for the selected environment
     */
    public static String getCollectionUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_collection_api_service");
        // An absent entry and an entry with an empty key both fall back to production.
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getCollectionDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getCollectionDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getCollectionDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production store address, taken from the setter-filled storeServiceUrl, so it has to be set
     * before use.
     */
    public static String getStoreServiceUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_store_service");
        // This local shadows the static flag of the same name. That is why the fallback below
        // names ServiceUrls.useHttps explicitly: an unqualified read there would refer to this
        // still-unassigned final local and would not compile.
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = storeServiceUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        // Only in plain-http mode, the first /jsons/ segment becomes /json/, so one stored address
        // serves both schemes. For example, a path ending in /api/jsons/ is requested as
        // /api/json/ once https is off. With https on, the path is left as set, and an address
        // without that segment is unaffected.
        if (!useHttps) {
            resultUrl = StringUtils.replaceOnce(resultUrl, "/jsons/", "/json/");
        }
        return resultUrl;
    }

    /**
     * collectionDevUrl is plain http, so this returns it unchanged regardless of the flag.
     */
    public static String getCollectionDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_collection_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = collectionDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Dev store address from the setter-filled storeServiceDevUrl, with the same /jsons/ to /json/
     * rewrite as the production getter when https is off.
     */
    public static String getStoreServiceDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_store_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = storeServiceDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        if (!useHttps) {
            resultUrl = StringUtils.replaceOnce(resultUrl, "/jsons/", "/json/");
        }
        return resultUrl;
    }

    /**
     * Production collection address; its https constant is lowered to http only when the resolved
     * flag is false.
     */
    public static String getCollectionDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_collection_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = collectionUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Production address for the shop v4 entry, which getShopV4Url uses as its default and
     * production branch.
     */
    public static String getShopUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_shopv4_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = shopUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return content url for the selected environment
     */
    public static String getContentUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_content_api_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getContentDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getContentDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getContentDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Routes the shop v4 entry; note that its production getter is getShopUrl, not a method
     * carrying the v4 name.
     */
    public static String getShopV4Url() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_shopv4_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getShopUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getShopUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getShopV4DevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * contentDevUrl is plain http, so the resolved flag never changes this result.
     */
    public static String getContentDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_content_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = contentDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    public static String getShopV4DevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_shopv4_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = shopV4DevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Production content address, used by getContentUrl both without an entry and in the default
     * mode.
     */
    public static String getContentDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_content_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = contentUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return corporate url
     */
    public static String getCorporateDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_corporate_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        // corporateUrl is the https form; the dev getter uses a separate plain-http constant for
        // the same service.
        storedUrl = corporateUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the corporate entry: the default mode gives the https constant (subject to the
     * flag), and the dev mode gives the plain-http one.
     */
    public static String getCorporateUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_corporate_api_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getCorporateDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getCorporateDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getCorporateDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Router for the user api entry; only the custom mode skips scheme handling.
     */
    public static String getMeUserUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userapi_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getMeUserDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getMeUserDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getMeUserDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * @return user library url for the selected environment
     */
    public static String getUserLibraryUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userlibrary_service");
        // Without a usable entry, the production user library address is used;
        // getUserLibraryEntryUrl reaches this same router.
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getUserLibraryDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getUserLibraryDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getUserLibraryDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    public static String getCorporateDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_corporate_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = corporateHttpUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return user library url
     */
    public static String getUserLibraryDefaultUrl() {
        // Production user library address; its https constant becomes http only when the resolved
        // flag is false.
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userlibrary_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = userLibraryUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Production log address. getLogApiUrl uses it both without an entry and in the default mode.
     */
    public static String getLogUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_log_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = logUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return log api url for the selected environment
     */
    public static String getLogApiUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_log_api_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            // The analytics log getter reads this same log entry, so selecting a log mode also
            // moves analytics logging.
            return getLogUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getLogUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getLogDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * userLibraryDevUrl is plain http, so this returns it unchanged.
     */
    public static String getUserLibraryDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userlibrary_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = userLibraryDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * logDevUrl is plain http; the flag has no effect on it.
     */
    public static String getLogDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_log_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = logDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * meUserDevUrl is plain http; the flag has no effect on it.
     */
    public static String getMeUserDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userapi_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = meUserDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * mpayDevUrl is plain http, so only the production mpay address can be affected by the flag.
     */
    public static String getMpayDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_mpay_payment_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = mpayDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return user api url
     */
    public static String getMeUserDefaultUrl() {
        // Production user api address; its https scheme is kept unless the resolved flag is false.
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_userapi_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = meUserUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * @return
     * Returns mpay payment entry point
     */
    public static String getMpayUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_mpay_payment_service");
        // Without a usable mpay entry, the production address is used, with its scheme decided by
        // useHttps.
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getMpayDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return ServiceUrls.getMpayDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return ServiceUrls.getMpayDevUrl();
             case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                 return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Returns the current field value raw, either the preset or whatever
     * setOperatorAccountServiceUrl last stored.
     */
    public static String getOperatorAccountServiceUrl() {
        return operatorAccountServiceUrl;
    }

    /**
     * Unlike getMessageUrl, this ignores the entry's mode entirely: even a custom-mode entry
     * contributes only its https flag, and the production message address is always the base.
     */
    public static String getMessageApiUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_messageapi_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = messageUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Raw field value; it is only as current as the last setAppServiceUrl call.
     */
    public static String getAppServiceUrl() {
        return appServiceUrl;
    }

    /**
     * Only a custom-mode entry overrides the address here. A dev-mode entry still yields the
     * production message address, with that entry's https flag deciding the scheme, since this
     * class holds no dev message address.
     */
    public static String getMessageUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_messageapi_service");
        // Custom mode requires the same non-empty key as the scheme test below; with an empty key,
        // the custom address is ignored.
        if (debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey()) && debugServiceUrl.getEnvironment() == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
            return debugServiceUrl.getCustomUrl();
        }
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = messageUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Replaces the checkout address for the whole process without any validation; later
     * getEmallCheckoutUrl calls return exactly this value.
     */
    public static void setEmallCheckoutUrl(String emallCheckoutUrl) {
        ServiceUrls.emallCheckoutUrl = emallCheckoutUrl;
    }

    /**
     * Production mpay address; a false resolved flag turns its https scheme into http.
     */
    public static String getMpayDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_mpay_payment_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = mpayUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    public static String getMelnevexServiceUrl() {
        return melnevexServiceUrl;
    }

    /**
     * The stored value is returned unchanged by getMelnevexServiceUrl, so any scheme choice has to
     * be made by the caller before setting it.
     */
    public static void setMelnevexServiceUrl(String melnevexServiceUrl) {
        ServiceUrls.melnevexServiceUrl = melnevexServiceUrl;
    }

    /**
     * Alias of getStoreUrl, so payment addresses follow the store entry, its custom address and
     * the /jsons/ rewrite.
     */
    public static String getPaymentUrl() {
        return getStoreUrl();
    }

    /**
     * Feeds getBookServiceDefaultUrl. Scheme handling happens at read time, so setting an https
     * address and later turning the flag off yields its http form.
     */
    public static void setBookServiceUrl(String bookServiceUrl) {
        ServiceUrls.bookServiceUrl = bookServiceUrl;
    }

    /**
     * Router for the airpay entry; both fixed airpay addresses are https and can be lowered by the
     * flag.
     */
    public static String getAirpayUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_airpay");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getAirpayDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getAirpayDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getAirpayDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    public static void setBookServiceDevUrl(String bookServiceDevUrl) {
        ServiceUrls.bookServiceDevUrl = bookServiceDevUrl;
    }

    public static String getAirpayDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_airpay");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = airpayDevUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * The /jsons/ to /json/ rewrite in getStoreServiceUrl applies to whatever address is set here.
     */
    public static void setStoreServiceUrl(String storeServiceUrl) {
        ServiceUrls.storeServiceUrl = storeServiceUrl;
    }

    /**
     * Production airpay address; the flag is resolved from the airpay entry first, then from
     * useHttps.
     */
    public static String getAirpayDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_airpay");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        storedUrl = airpayUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    public static void setStoreServiceDevUrl(String storeServiceDevUrl) {
        ServiceUrls.storeServiceDevUrl = storeServiceDevUrl;
    }

    /**
     * Reads the payment center api entry for its flag but returns paymentCenterServiceAltDevUrl,
     * the same address getPaymentCenterServiceDevUrl returns. Because that address is plain http,
     * both getters give identical text.
     */
    public static String getPaymentCenterDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_api_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = paymentCenterServiceAltDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    public static void setOperatorAccountServiceUrl(String operatorAccountServiceUrl) {
        ServiceUrls.operatorAccountServiceUrl = operatorAccountServiceUrl;
    }

    /**
     * @return payment center url
     */
    public static String getPaymentCenterDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_api_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        // paymentCenterUrl and paymentCenterAltUrl hold the same text, so this and
        // getPaymentCenterServiceDefaultUrl differ only in which entry supplies the https flag.
        storedUrl = paymentCenterUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    public static void setAppServiceUrl(String appServiceUrl) {
        ServiceUrls.appServiceUrl = appServiceUrl;
    }

    /**
     * Router for the payment center api entry; it is separate from the payment center service
     * entry used by getPaymentCenterServiceUrl.
     */
    public static String getPaymentCenterUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_api_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPaymentCenterDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return ServiceUrls.getPaymentCenterDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return ServiceUrls.getPaymentCenterDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Unlike the other getters, this one does not use avoidHttps. Without a usable entry it
     * returns the plain-http constant raw; in the default and dev modes it upgrades the scheme
     * itself when the entry's https flag is true.
     */
    public static String getAnalyticsLogUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_log_api_service");
        // Snapshot of the global flag, used only when there is no usable entry.
        final boolean useHttpsx = useHttps;
        final boolean useHttpsByConfig;
        if ((debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey()))) {
            useHttpsByConfig = debugServiceUrl.isHttps();
        } else {
            useHttpsByConfig = useHttpsx;
        }

        // without a stored debug url the plain http address is used regardless of the https flag
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return ServiceUrls.analyticsLogUrl;
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return useHttpsByConfig
                        ? ServiceUrls.analyticsLogUrl.replace("http", "https")
                        : ServiceUrls.analyticsLogUrl;
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return useHttpsByConfig
                        ? ServiceUrls.analyticsLogDevUrl.replace("http", "https")
                        : ServiceUrls.analyticsLogDevUrl;
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Same plain-http address as getPaymentCenterDevUrl, but its flag comes from the payment
     * center service entry; avoidHttps leaves it unchanged either way.
     */
    public static String getPaymentCenterServiceDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = paymentCenterServiceAltDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Alias for getUserLibraryUrl, so it follows the user library entry's mode and custom address.
     */
    public static String getUserLibraryEntryUrl() {
        return getUserLibraryUrl();
    }

    /**
     * @return payment center service url
     */
    public static String getPaymentCenterServiceDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_service");
        final boolean useHttps;
        final String storedUrl;
        String resultUrl;
        useHttps = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : ServiceUrls.useHttps;
        // Same text as paymentCenterUrl; the production results of the two payment center routers
        // match whenever their flags agree.
        storedUrl = paymentCenterAltUrl;
        resultUrl = avoidHttps(useHttps, storedUrl);
        return resultUrl;
    }

    /**
     * Returns the preset checkout address unless setEmallCheckoutUrl has replaced it.
     */
    public static String getEmallCheckoutUrl() {
        return emallCheckoutUrl;
    }

    /**
     * Router for the payment center service entry; its dev branch shares its address with the
     * payment center api dev getter.
     */
    public static String getPaymentCenterServiceUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_center_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPaymentCenterServiceDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return ServiceUrls.getPaymentCenterServiceDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return ServiceUrls.getPaymentCenterServiceDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * payment123DevUrl is plain http, so the 123 entry's flag cannot change it.
     */
    public static String getPayment123DevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_123_payment_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payment123DevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * counterServiceDevUrl is plain http, so the counter service entry's flag cannot change it.
     */
    public static String getCounterServiceDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_counterservice_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = counterServiceDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Production 123 payment address; a false flag lowers its https scheme.
     */
    public static String getPayment123DefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_123_payment_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payment123Url;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Production counter service address; a false flag lowers its https scheme.
     */
    public static String getCounterServiceDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_counterservice_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = counterServiceUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the 123 payment entry, following the shared pattern.
     */
    public static String getPayment123Url() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_123_payment_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPayment123DefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getPayment123DefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getPayment123DevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Router for the counter service entry, following the shared pattern.
     */
    public static String getCounterServiceUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_counterservice_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getCounterServiceDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getCounterServiceDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getCounterServiceDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Router for the 2c2p entry; its production constant is https and its dev constant is plain
     * http.
     */
    public static String getPayment2c2pUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_2c2p_payment_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPayment2c2pDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getPayment2c2pDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getPayment2c2pDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * omiseDevUrl is plain http, so the omise entry's flag has no effect on it.
     */
    public static String getOmiseDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_omise_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = omiseDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Production 2c2p address; a false flag from the 2c2p entry, or from useHttps without one,
     * lowers it to http.
     */
    public static String getPayment2c2pDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_2c2p_payment_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payment2c2pUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    public static String getOmiseDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_omise_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = omiseUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * payment2c2pDevUrl is plain http and comes back unchanged.
     */
    public static String getPayment2c2pDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_2c2p_payment_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payment2c2pDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the omise entry; the default mode and a missing entry both reach
     * getOmiseDefaultUrl.
     */
    public static String getOmiseUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_omise_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getOmiseDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return ServiceUrls.getOmiseDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return ServiceUrls.getOmiseDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * accountsDevUrl is plain http. The account service entry read here also drives the push
     * registration getters.
     */
    public static String getAccountServiceDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = accountsDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the payplus entry, following the shared pattern.
     */
    public static String getPayPlusUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_payplus");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPayPlusDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getPayPlusDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getPayPlusDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production accounts address; a false flag lowers its https scheme.
     */
    public static String getAccountServiceDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = accountsUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * payPlusDevUrl is plain http and comes back unchanged.
     */
    public static String getPayPlusDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_payplus");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payPlusDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the account service entry. getPushRegUrl reads the same entry, so one selection
     * moves both services, and a custom address is returned by both routers.
     */
    public static String getAccountServiceUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getAccountServiceDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getAccountServiceDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getAccountServiceDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production payplus address; a false flag lowers its https scheme.
     */
    public static String getPayPlusDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_payplus");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payPlusUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * As in getMessageUrl, only a custom-mode entry overrides the address; a dev-mode entry still
     * yields analyticsUrl. That constant is plain http, so the flag computed below leaves it
     * unchanged.
     */
    public static String getAnalyticsUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_analytic_service");
        if (debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey()) && debugServiceUrl.getEnvironment() == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
            return debugServiceUrl.getCustomUrl();
        }
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = analyticsUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Plain-http variant of the paysbuy address, which the paysbuy router returns in dev mode;
     * avoidHttps leaves it unchanged.
     */
    public static String getPaysbuyAltUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_paysbuy_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = paysbuyAltUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Same text as getAnalyticsUrl's constant, but this getter never returns a custom address.
     */
    public static String getAnalyticsAltUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_analytic_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = analyticsAltUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Production paysbuy address, https and without a trailing slash; a false flag lowers it to
     * http.
     */
    public static String getPaysbuyDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_paysbuy_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = paysbuyUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    public static String getArticleUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_article_api_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getArticleDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getArticleDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getArticleDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * In dev mode, this router returns getPaysbuyAltUrl rather than a separate dev host.
     */
    public static String getPaysbuyUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_paysbuy_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPaysbuyDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return ServiceUrls.getPaysbuyDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return ServiceUrls.getPaysbuyAltUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * articleDevUrl is plain http and comes back unchanged.
     */
    public static String getArticleDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_article_api_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = articleDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Raw field value, untouched by debug entries and useHttps.
     */
    public static String getCloudServiceUrl() {
        return cloudServiceUrl;
    }

    /**
     * Production article address; a false flag from the article entry, or from useHttps without
     * one, lowers it to http.
     */
    public static String getArticleDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_article_api_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = articleUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    public static String getPushNotiDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_push_noti_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = pushNotiDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the au user entry. Both of its fixed addresses are plain http, so only a custom
     * address can give this service https.
     */
    public static String getAuUserUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_auuserapi_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getAuUserDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getAuUserDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getAuUserDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production push notification address; the flag comes from the push notification entry,
     * otherwise from useHttps.
     */
    public static String getPushNotiDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_push_noti_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = pushNotiUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * auUserDevUrl is plain http and comes back unchanged.
     */
    public static String getAuUserDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_auuserapi_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = auUserDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the push notification entry, following the shared pattern.
     */
    public static String getPushNotiUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_push_noti_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPushNotiDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getPushNotiDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getPushNotiDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * auUserUrl is plain http, so the resolved flag leaves it as is.
     */
    public static String getAuUserDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_auuserapi_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = auUserUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Reads the account service entry, not an entry of its own, for the flag; pushRegUrl is plain
     * http, so it comes back unchanged.
     */
    public static String getPushRegDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = pushRegUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the audio catalog entry, following the shared pattern.
     */
    public static String getAuCatalogUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_audiocatalog_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getAuCatalogDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getAuCatalogDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getAuCatalogDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Shares the account service entry with getAccountServiceUrl, so its mode and custom address
     * are the same ones chosen for accounts.
     */
    public static String getPushRegUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getPushRegDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getPushRegDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getPushRegDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Production audio catalog address; a false flag lowers its https scheme.
     */
    public static String getAuCatalogDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_audiocatalog_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = auCatalogUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * pushRegDevUrl is plain http and comes back unchanged.
     */
    public static String getPushRegDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_account_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = pushRegDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * auCatalogDevUrl is plain http and comes back unchanged.
     */
    public static String getAuCatalogDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_audiocatalog_service");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = auCatalogDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Production redeem address; it already includes a path, and a false flag lowers its scheme to
     * http.
     */
    public static String getRedeemGoogleplayDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_redeem_googleplay");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payRedeemGoogleplayUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Router for the book service entry. Both of its non-custom branches read setter-filled
     * fields, so they depend on setBookServiceUrl and setBookServiceDevUrl.
     */
    public static String getBookServiceUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_bookservice_service");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getBookServiceDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getBookServiceDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getBookServiceDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Router for the redeem entry, following the shared pattern.
     */
    public static String getRedeemGoogleplayUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_redeem_googleplay");
        if (debugServiceUrl == null || TextUtils.isEmpty(debugServiceUrl.getKey())) {
            return getRedeemGoogleplayDefaultUrl();
        }

        final int flag = debugServiceUrl.getEnvironment();
        switch (flag) {
            case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                return getRedeemGoogleplayDefaultUrl();
            case DebugServiceUrl.ENVIRONMENT_DEV:
                return getRedeemGoogleplayDevUrl();
            case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                return debugServiceUrl.getCustomUrl();
            default:
                return "url not available";
        }
    }

    /**
     * Applies the same flag resolution as the other getters in expanded form. It reads
     * bookServiceUrl at call time, so the most recent setBookServiceUrl value is the one
     * scheme-adjusted.
     */
    public static String getBookServiceDefaultUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_bookservice_service");
        final boolean useHttpsx = useHttps;
        final boolean useHttpsByConfig;
        final String storedUrl;
        if (debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())) {
            useHttpsByConfig = debugServiceUrl.isHttps();
        } else {
            useHttpsByConfig = useHttpsx;
        }

        storedUrl = ServiceUrls.bookServiceUrl;
        String resultUrl = avoidHttps(useHttpsByConfig, storedUrl);
        return resultUrl;
    }

    /**
     * The redeem dev constant is https with a path; a false flag lowers only its scheme.
     */
    public static String getRedeemGoogleplayDevUrl() {
        DebugServiceUrl debugServiceUrl = getServiceUrlStored("key_debug_url_payment_redeem_googleplay");
        final boolean useHttpsx = debugServiceUrl != null && !TextUtils.isEmpty(debugServiceUrl.getKey())
                ? debugServiceUrl.isHttps() : useHttps;
        final String storedUrl = payRedeemGoogleplayDevUrl;
        String resultUrl = avoidHttps(useHttpsx, storedUrl);
        return resultUrl;
    }

    /**
     * Fixed literal returned directly, with no debug routing or scheme handling.
     */
    public static String getCorporatePartnerDevUrl() {
        return "http://corporate-partner-dev.service.example/";
    }

    /**
     * Fixed literal returned directly, with no debug routing or scheme handling.
     */
    public static String getCorporatePartnerUrl() {
        return "http://corporate-partner.service.example/";
    }

    /**
     * Returns the constant ending in the app id parameter; the caller supplies the id.
     */
    public static String getWidgetUrl() {
        return widgetUrl;
    }

    private static String avoidHttps(final boolean useHttpsByConfig, final String storedUrl) {
        if (!useHttpsByConfig) {
            return StringUtils.replaceOnce(storedUrl, "https://", "http://");
        }
        return storedUrl;
    }

    /**
     * Looks up the debug url setting stored for a service. Its mode selects the
     * production url (0), the dev url (1) or its own custom url (2).
     */
    private static DebugServiceUrl getServiceUrlStored(String serviceKey) {
        // The whole map is fetched on every lookup, so any change to the stored preferences is
        // seen immediately. The map is dereferenced without a check, so a null map would throw
        // NullPointerException here.
        Map<String, DebugServiceUrl> diMap = ServiceUrlPrefs.getServiceUrlMap();
        // A missing key gives null, which every caller treats the same as an entry whose key is
        // empty.
        DebugServiceUrl debugServiceUrl = diMap.get(serviceKey);
        return debugServiceUrl;
    }
}
