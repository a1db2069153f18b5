package melnevex.libv3.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file the library keeps its per-item state in (such as when an issue was last
 * opened).
 */
public final class SharedPrefsHolder {
    private static final String FILE_NAME = "library_item_prefs";

    private SharedPrefsHolder() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
