package melnevex.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file whose changes are kept pending until save() writes them together.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor pending;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceStore getInstance(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = preferences.edit();
        }
        return pending;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void remove(String key) {
        editor().remove(key);
    }

    public void clear() {
        editor().clear();
        save();
    }

    public void save() {
        if (pending != null) {
            pending.commit();
            pending = null;
        }
    }
}
