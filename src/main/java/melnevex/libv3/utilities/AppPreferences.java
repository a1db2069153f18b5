/*
 * Stores a few app settings (version name and code, username, password and a clear-data flag) in
 * one private SharedPreferences file named by prefName. Each value has a typed getter and setter.
 * Each getter returns a fixed default when the key is absent, and each setter writes
 * synchronously. Callers can share one instance through getInstance or construct their own.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    final private String prefName = "PNM";
    private static AppPreferences instance = null;
    private SharedPreferences prefs = null;
    private Context context = null;

    // AppPreferences Key
    final private String keyAppVersion = "appVersion";
    final private String keyAppVersionCode = "appVersionCode";
    final private String keyUsername = "username";
    final private String keyPassword = "password";
    final private String keyClearData = "clearData";

    public AppPreferences (Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore the Context they pass
     * and reuse the first one.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    /**
     * Getter methods
     */
    public String getAppVersion() {
        return this.prefs.getString(keyAppVersion, "");
    }

    public int getAppVersionCode() {
        return this.prefs.getInt(keyAppVersionCode, 0);
    }

    public boolean isClearData() {
        // Defaults to true, so a store that has never been written reports that data should be
        // cleared.
        return this.prefs.getBoolean(keyClearData, true);
    }

    public String getPassword() {
        return this.prefs.getString(keyPassword, "");
    }

    public String getUsername() {
        return this.prefs.getString(keyUsername, "");
    }

    /**
     * Setter methods
     */
    public void setAppVersion(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // commit() writes to disk before returning, so a get right after sees the value. Each
        // setter opens its own editor, so updating several fields means several separate writes.
        editor.putString(keyAppVersion, value).commit();
    }

    public void setAppVersionCode(int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(keyAppVersionCode, value).commit();
    }

    public void setClearData(boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(keyClearData, value).commit();
    }

    public void setPassword(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(keyPassword, value).commit();
    }

    public void setUsername(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(keyUsername, value).commit();
    }
}
