package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SharedPreferences files of the app: the default one, one per user, and the record of read
 * issues.
 */
public final class PreferenceHelper {

    private static final String USER_PREFIX = "user_";
    private static final String READ_ISSUES = "read_issues";

    private PreferenceHelper() {
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The preferences of one user, by user id or preference key. */
    public static SharedPreferences getPreferences(Context context, Object userKey) {
        return context.getSharedPreferences(USER_PREFIX + userKey, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context, Object userKey) {
        return getPreferences(context, userKey);
    }

    public static SharedPreferences getReadIssuePreferences(Context context) {
        return context.getSharedPreferences(READ_ISSUES, Context.MODE_PRIVATE);
    }
}
