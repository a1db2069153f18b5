/*
 * Holds the shared string keys, messages, timeouts and enum types that the network code uses to
 * build request URLs and parameter maps. Protocol and EventType pair each constant with lowercase
 * text that toString returns and that matches compares exactly. Region picks the host prefix in
 * HttpRequestSender.
 */
package com.dorvarix.network;

/**
 * Constants class
 * 
 */
public class Constants {

    /**
     * Request type
     * 
     */
    public static enum RequestType {
        EVENT_CREATE, USER_UPDATE;
    }

    /**
     * toString returns the lowercase scheme text, so string concatenation yields http or https
     * rather than the constant name.
     */
    public static enum Protocol {
        HTTP("http"), HTTPS("https");

        private final String value;

        private Protocol(String value) {
            this.value = value;
        }

        public boolean matches(String protocol) {
            // Comparison is exact and case-sensitive: HTTPS.matches("HTTPS") is false, and a null
            // argument gives false rather than an exception.
            return protocol == null ? false : value.equals(protocol);
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Each label equals its constant's name. HttpRequestSender puts toString into the event URL
     * path, so changing a label changes the endpoint: for example, purchase gives
     * /event/purchase/create.
     */
    public static enum EventType {
        install("install"), open("open"), update("update"), purchase(
                "purchase"), subscription("subscription"),
        connection("connection"), search("search"), action("action"), browsing(
                "browsing");

        private final String label;

        private EventType(String label) {
            this.label = label;
        }

        public boolean matches(String e) {
            // Follows the same exact, case-sensitive rule as Protocol.matches, and null gives
            // false.
            return e == null ? false : label.equals(e);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static enum Region {
        /**
         * HttpRequestSender maps each constant to its lowercase name as the host prefix in three
         * separate switches. A constant added here without a case in each of them leaves the
         * request target null.
         */
        EU, US, DEV, BR, SG;
    }

    /**
     * Constants
     */

    public static final String ACTION_INSTALL = "install";

    public static final String SOURCE_CLICK_TO_APP = "s4m_clicktoapp";

    /**
     * These messages are not final, so any code may reassign them at runtime.
     */
    public static String MSG_CONNECTION_UNAVAILABLE = "Connexion not available";

    public static String MSG_SESSION_NOT_INITIALIZED = "Session must be intialized use init method";

    public static String MSG_ALREADY_LAUNCHED = "TrackInstall is already launched";

    public static final String PLATFORM_ANDROID = "Android";

    public static final String STATUS_OK = "OK";

    public static final String STATUS_NOK = "NOK";

    public static final String ENCODING_GZIP = "gzip";

    /**
     * The value is 10000 ms, that is 10 seconds. HttpRequestSender sets its timeouts with the
     * literal 10000, so changing this value does not change them.
     */
    public static final int TIMEOUT_MS = 10000;

    /**
     * This value is not final, so it can be changed at runtime.
     */
    public static int DEFAULT_DELAY = 500;

    public static final String KEY_APP_VERSION = "app_version";

    public static final String KEY_LAST_DATE = "last_date";

    public static final String KEY_FIRST_RUN = "firstrun";

    public static final String KEY_SERVICE_STATUS = "service_status";

    public static final String KEY_NEXT_DATE_VALUE = "next_date_value";

    public static final String KEY_DATA = "data";

    public static final String KEY_TRACK_ID = "trackId";

    public static final String KEY_EVENT = "event";

    public static final String KEY_REFERRER_ID = "referrerId";

    /**
     * This constant holds null, so it can only be compared by reference; calling equals on it
     * throws NullPointerException.
     */
    public static final String NONE_VALUE = null;

    public static final String KEY_BUNDLE_ID = "bundleId";

    public static final String KEY_FROM_BACKGROUND_APP = "from_backround_app";

    public static final String KEY_CRM_APP_ID = "crm_app_id";

    /**
     * Post Session Creation request param keys
     */

    public static final String PARAM_U = "u";

    public static final String PARAM_S = "s";

    public static final String PARAM_DA = "da";

    public static final String PARAM_DB = "db";

    public static final String PARAM_DC = "dc";

    public static final String PARAM_DD = "dd";

    public static final String PARAM_DE = "de";

    public static final String PARAM_DF = "df";

    /**
     * When a parameter map already contains this key, sendRequest replaces its value with the
     * current timestamp at send time.
     */
    public static final String PARAM_DG = "dg";

    public static final String PARAM_DH = "dh";

    public static final String PARAM_DI = "di";

    public static final String PARAM_DJ = "dj";

    public static final String PARAM_DK = "dk";

    public static final String PARAM_DM = "dm";

    public static final String PARAM_DN = "dn";

    public static final String PARAM_DO = "do";

    public static final String PARAM_DP = "dp";

    public static final String PARAM_UA = "ua";

    public static final String PARAM_UB = "ub";

    public static final String PARAM_UC = "uc";

    public static final String PARAM_UD = "ud";

    public static final String PARAM_EE = "ee";

    public static final String PARAM_EA = "ea";

    public static final String PARAM_EB = "eb";

    public static final String PARAM_EC = "ec";

    public static final String PARAM_ED = "ed";

    public static final String PARAM_EF = "ef";

    public static final String PARAM_EG = "eg";

    public static final String PARAM_EH = "eh";

    public static final String PARAM_EI = "ei";

    public static final String PARAM_EJ = "ej";

    public static final String PARAM_US_K = "us";

    /**
     * This has the same text as PARAM_US_K, so a map keyed by both holds one entry and the later
     * put wins.
     */
    public static final String PARAM_US_P = "us";

    public static final String PARAM_UE = "ue";

    public static final String PARAM_UF = "uf";

    public static final String PARAM_UG = "ug";

    public static final String PARAM_UH = "uh";

    public static final String PARAM_UI = "ui";

    public static final String PARAM_UJ = "uj";

    public static final String PARAM_UK = "uk";

    public static final String PARAM_UL = "ul";

    public static final String PARAM_UM = "um";

    public static final String PARAM_UN = "un";

    public static final String PARAM_UO = "uo";

    public static final String PARAM_UP = "up";

    public static final String PARAM_UQ = "uq";

    public static final String PARAM_UR = "ur";

    public static final String PARAM_EU = "eu";

    public static final String PARAM_UZ = "uz";

    public static final String PARAM_UID = "uid";


    /**
     * These three equal the lowercase host prefixes that HttpRequestSender uses for Region.BR,
     * Region.SG and Region.DEV.
     */
    public static final String PARAM_BR = "br";

    public static final String PARAM_SG = "sg";

    public static final String PARAM_DEV = "dev";

}
