package app.base.util.os;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class VersionCheck {

    public static boolean isApiAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isAtLeast(int apiLevel) {
        return isApiAtLeast(apiLevel);
    }
}
