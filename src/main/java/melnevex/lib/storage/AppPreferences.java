package melnevex.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTime;

import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;

/**
 * The app's own settings: which app mode is current, parental control and its password, the
 * content warning, the connected profile, the last sort per shelf and the last time online.
 * A null context means the application context.
 */
public final class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_APP_MODE = "key_app_mode";
    private static final String KEY_CURRENT_APP = "key_current_app";
    private static final String KEY_LAST_ONLINE = "key_last_online";
    private static final String KEY_SORT = "key_sort_";
    private static final String KEY_PARENTAL_CONTROL = "key_parental_control";
    private static final String KEY_PARENTAL_PASSWORD = "key_parental_password";
    private static final String KEY_CONTENT_WARNING = "key_content_warning";
    private static final String KEY_PROFILE_CONNECTED = "key_profile_connected";
    private static final String KEY_PROFILE_EMAIL = "key_profile_email";
    private static final String KEY_VIP_FREE_READ_ONLY = "key_vip_free_read_only";

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : AppConfig.getInstance().getContext();
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettingsPrefs(Context context) {
        return prefs(context);
    }

    /** The old per-content "downloaded" flag, kept under the content code. */
    public static boolean getTypeFlag(Context context, String contentCode, ContentFormat2 format) {
        return prefs(context).getBoolean(contentCode, false);
    }

    /** Whether the note that VIP free titles are read-only is still to be shown. */
    public static boolean shouldShowVipFreeReadOnly(Context context) {
        return prefs(context).getBoolean(KEY_VIP_FREE_READ_ONLY, true);
    }

    public static void setVipFreeReadOnly(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_VIP_FREE_READ_ONLY, show).apply();
    }

    public static int getAppMode(Context context, int defaultValue) {
        return prefs(context).getInt(KEY_APP_MODE, defaultValue);
    }

    public static int getCurrentApp(Context context, int defaultValue) {
        return prefs(context).getInt(KEY_CURRENT_APP, defaultValue);
    }

    /** The last time the app was online, or null when it never was. */
    public static DateTime getLastOnline(Context context) {
        long millis = prefs(context).getLong(KEY_LAST_ONLINE, -1L);
        return millis < 0 ? null : new DateTime(millis);
    }

    /** The sort value saved for the user's shelf of this app, 0 when none is saved. */
    public static int getLastSort(Context context, String appCode, Object userId) {
        return prefs(context).getInt(KEY_SORT + appCode + "_" + userId, 0);
    }

    public static void setSortValue(Context context, String appCode, Object userId, int value) {
        prefs(context).edit().putInt(KEY_SORT + appCode + "_" + userId, value).apply();
    }

    public static boolean isParentalControlOn(Context context) {
        return prefs(context).getBoolean(KEY_PARENTAL_CONTROL, false);
    }

    public static void setParentalControl(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_PARENTAL_CONTROL, on).apply();
    }

    /** The parental-control password, 0 when none is set. */
    public static int getParentalPassword(Context context) {
        return prefs(context).getInt(KEY_PARENTAL_PASSWORD, 0);
    }

    public static void setParentalPassword(Context context, int password) {
        prefs(context).edit().putInt(KEY_PARENTAL_PASSWORD, password).apply();
    }

    /** Under parental control the reader counts as under age. */
    public static boolean isUnderage(Context context) {
        return isParentalControlOn(context);
    }

    public static boolean shouldShowContentWarning(Context context) {
        return prefs(context).getBoolean(KEY_CONTENT_WARNING, true);
    }

    public static void setContentWarning(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_CONTENT_WARNING, show).apply();
    }

    public static boolean isProfileConnected(Context context) {
        return prefs(context).getBoolean(KEY_PROFILE_CONNECTED, false);
    }

    public static String getProfileEmail(Context context) {
        return prefs(context).getString(KEY_PROFILE_EMAIL, "");
    }

    public static void setProfileConnected(Context context, boolean connected, String email) {
        prefs(context).edit().putBoolean(KEY_PROFILE_CONNECTED, connected).putString(KEY_PROFILE_EMAIL, email).apply();
    }
}
