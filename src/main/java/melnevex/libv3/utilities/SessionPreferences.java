package melnevex.libv3.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session store of earlier app versions: the tokens they kept and the app version that wrote
 * them. A store written by an older version, or one marked as pending, needs migrating.
 */
public class SessionPreferences {
    private static final String FILE_NAME = "session_prefs";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_APP_VERSION_CODE = "app_version_code";
    private static final String KEY_MIGRATION_PENDING = "migration_pending";

    private final Context context;
    private final SharedPreferences prefs;

    public SessionPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean needsMigration() {
        if (prefs.getBoolean(KEY_MIGRATION_PENDING, false)) {
            return true;
        }
        int storedVersion = prefs.getInt(KEY_APP_VERSION_CODE, 0);
        return storedVersion > 0 && storedVersion < currentVersionCode();
    }

    private int currentVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return prefs.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setAppVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_APP_VERSION_CODE, versionCode).apply();
    }

    public void setMigrated(boolean pending) {
        prefs.edit().putBoolean(KEY_MIGRATION_PENDING, pending).apply();
    }
}
