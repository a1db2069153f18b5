/*
 * Provides typed getters and setters over one shared preferences file named "ixvavel", holding
 * tokens, account fields, refresh timestamps and flags. Every write goes through a put helper that
 * commits synchronously. Every read goes through a get helper with a fixed default: null for
 * strings, false for booleans, -1 for ints and longs. Refresh timestamps are stored as decimal
 * strings and compared against intervals from AppConstants, so a cleared or never-set timestamp
 * always reads as expired.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.ixvavel.api.AppConstants;
import app.network.RequestManager;

import java.util.Date;

// Uses shared preferences to store simple app data
public class PrefsStore {

    /**
     * Its value is a decimal string of epoch milliseconds, which isStoreRefreshExpired parses back
     * with Long.parseLong.
     */
    private static final String STORE_LAST_REFRESH_TIMESTAMP = "KEY_STORE_LAST_REFRESH_TIMESTAMP";

    public static final String LIBRARY_DISPLAY_MODE = "KEY_LIBRARY_DISPLAY_MODE";

    public static final String LIBRARY_DISPLAY_VIEW = "KEY_LIBRARY_DISPLAY_VIEW";

    private static final String STORE_WAIT_SHOW_REFRESH_TIMEOUT = "KEY_STORE_WAIT_SHOW_REFRESH_TIMEOUT";

    public static final String APP_SHORTCUT_CREATE = "KEY_APP_SHORTCUT_CREATE";

    private static final String PREFERENCE_VERSION = "PREFERENCE_VERSION";

    public static final String ACCOUNT_VERIFIED = "KEY_ACCOUNT_VERIFIED";

    private static final String ACCOUNT_ID = "KEY_ACCOUNT_ID";

    /**
     * Holds RecentIsbnStore's XOR-encoded JSON list rather than plain text.
     */
    private static final String MEMBERSHIP_DOWNLOADED_ISBNS = "PREF_MEMBERSHIP_DOWNLOADED_ISBNS";

    private static final String LIMITED_MEMBERSHIP_ITEMS_ALERT = "PREF_LIMITED_MEMBERSHIP_ITEMS_ALERT";

    /**
     * Shares the "device_id" key that DeviceCrypto.buildDeviceSecret reads and fills, so setting
     * it here changes every device secret derived afterwards.
     */
    public static void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    /**
     * Stored as text; 5000, for example, becomes the string "5000".
     */
    public static void setStoreLastRefreshTimestamp(long timestamp) {
        putString(STORE_LAST_REFRESH_TIMESTAMP, timestamp + "");
    }

    public static void setStoreWaitShowRefreshTimeout(long timeStamp) {
        putString(STORE_WAIT_SHOW_REFRESH_TIMEOUT, timeStamp + "");
    }

    public static void setLimitedMembershipItemsAlert(boolean flag) {
        putBoolean(LIMITED_MEMBERSHIP_ITEMS_ALERT, flag);
    }

    public static void setMembershipDownloadedIsbns(String value) {
        putString(MEMBERSHIP_DOWNLOADED_ISBNS, value);
    }

    // Put an integer into shared preferences
    public static void putInt(String key, int value) {
        // commit writes to disk synchronously on the calling thread; each put helper opens the
        // same file and commits a single key.
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    // Put a long into shared preferences
    public static void putLong(String key, long value) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    // Put a string into shared preferences
    public static void putString(String key, String value) {
        // A null value removes the key, which the clear methods rely on.
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // Put a boolean into shared preferences
    public static void putBoolean(String key, boolean value) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setPreferenceVersion(int version) {
        putInt(PREFERENCE_VERSION, version);
    }

    public static void setRefreshToken(String token) {
        putString("refresh_token", token);
    }

    public static String getAccessToken() {
        return getString2("access_token");
    }

    /**
     * The same key may hold either an int or a long; getInt throws ClassCastException for a long,
     * so that case falls back to reading a long and truncating it to int.
     */
    public static int getExpiredTime() {
        int value;
        try {
            value = getInt2("expired_time");
        } catch (ClassCastException ex) {
            value = (int) getLong2("expired_time");
        }
        return value;
    }

    public static String getAccountEmail() {
        return getString2("account_email");
    }

    public static String getAccountId() {
        return getString2(ACCOUNT_ID);
    }

    public static String getMembershipDownloadedIsbns() {
        return getString2(MEMBERSHIP_DOWNLOADED_ISBNS);
    }

    // Get a string from shared preferences
    public static String getString2(String key) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        // Returns null when the key is absent; callers treat null as unset.
        return pref.getString(key, null);
    }

    // Get a boolean from shared preferences
    public static boolean getBoolean2(String key) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    // Get an integer from shared preferences
    public static int getInt2(String key) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        // -1 doubles as the missing-value marker, so a stored -1 cannot be told apart from no
        // value.
        return pref.getInt(key, -1);
    }

    // Get a long from shared preferences
    public static long getLong2(String key) {
        SharedPreferences pref = RequestManager.getInstance().getContext().getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        return pref.getLong(key, -1);
    }

    public static int getPreferenceVersion() {
        // Any value of -1 or below, including the missing default, is reported as version 0.
        int value = getInt2(PREFERENCE_VERSION);
        if (value <= -1) {
            return 0;
        }
        return value;
    }

    public static String getRefreshToken() {
        return getString2("refresh_token");
    }

    // Is account verified
    public static boolean isAccountVerified() {
        return getBoolean2(ACCOUNT_VERIFIED);
    }

    // Has app shortcut
    public static boolean hasAppShortcut() {
        // An absent value gives false and "no" gives false; any other stored string, such as
        // "yes", gives true.
        String shortcutCreated = PrefsStore.getString2(PrefsStore.APP_SHORTCUT_CREATE);
        return shortcutCreated != null && !shortcutCreated.equals("no");
    }

    public static boolean isLimitedMembershipItemsAlert() {
        return getBoolean2(LIMITED_MEMBERSHIP_ITEMS_ALERT);
    }

    /**
     * True when the timestamp is missing or at least REFRESH_INTERVAL_MILLIS old; with a stored
     * 1000 and now equal to 1000 plus the interval, the difference equals the interval and the
     * result is true. A stored value that is not a number makes parseLong throw
     * NumberFormatException.
     */
    public static boolean isStoreRefreshExpired() {
        String refreshAt = getString2(STORE_LAST_REFRESH_TIMESTAMP);
        if (refreshAt == null) {
            return true;
        }
        long timerStart = Long.parseLong(refreshAt);
        Date now = new Date();
        long epoch = now.getTime();
        // A stored time later than now gives a negative difference, which reads as not expired.
        long diffSinceLastRefresh = (epoch - timerStart);
        return diffSinceLastRefresh >= AppConstants.REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Same rule as isStoreRefreshExpired, but with its own key and the
     * LONG_REFRESH_INTERVAL_MILLIS threshold.
     */
    public static boolean isStoreWaitRefreshExpired() {
        String refreshAt = getString2(STORE_WAIT_SHOW_REFRESH_TIMEOUT);
        if (refreshAt == null) {
            return true;
        }
        long timerStart = Long.parseLong(refreshAt);
        Date now = new Date();
        long epoch = now.getTime();
        long diffSinceLastRefresh = (epoch - timerStart);
        return diffSinceLastRefresh >= AppConstants.LONG_REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Writing null removes the key, so the next isStoreRefreshExpired returns true.
     */
    public static void clearStoreLastRefreshTimestamp() {
        putString(STORE_LAST_REFRESH_TIMESTAMP, null);
    }

    public static void clearStoreWaitShowRefreshTimeout() {
        putString(STORE_WAIT_SHOW_REFRESH_TIMEOUT, null);
    }

    // Set access token into preferences
    public static void setAccessToken(String value) {
        putString("access_token", value);
    }

    /**
     * Written as an int; getExpiredTime also accepts a long under this key.
     */
    public static void setExpiredTime(int value) {
        putInt("expired_time", value);
    }

    public static void setAccountEmail(String value) {
        putString("account_email", value);
    }

    public static void setAccountId(String value) {
        putString(ACCOUNT_ID, value);
    }

    public static void setAccountName(String value) {
        putString("account_name", value);
    }

    public static void setAccountStatus(int value) {
        putInt("account_status", value);
    }

    public static void setAccountVerified(boolean value) {
        putBoolean(ACCOUNT_VERIFIED, value);
    }

    // Set has app shortcut status
    public static void setAppShortcutCreated(boolean value) {
        // Stored as the string "yes" or "no" rather than a boolean, which is the form
        // hasAppShortcut reads.
        if (value) {
            putString(PrefsStore.APP_SHORTCUT_CREATE, "yes");
        } else {
            putString(PrefsStore.APP_SHORTCUT_CREATE, "no");
        }
    }
}
