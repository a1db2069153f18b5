package logging;

import android.util.Log;

/**
 * Debug-level logging under a caller's tag.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
