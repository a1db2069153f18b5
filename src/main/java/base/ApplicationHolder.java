/*
 * Holds one process-wide Context, set by initialize, and hands out the application context along
 * with its resources, configuration, assets, theme and display metrics. Every getter goes through
 * getContext, so initialize must run before any of them is called.
 */
package base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class ApplicationHolder {

    private static Context context;

    private ApplicationHolder() {
        // This class is not publicly instantiable.
    }

    /**
     * Always use the application context.
     */
    public static Context getContext() {
        // Until initialize has stored a context, this throws NullPointerException with a setup
        // hint instead of returning null.
        synchronized (ApplicationHolder.class) {
            if (context == null) {
                throw new NullPointerException("Call Base.initialize(context) within your Application onCreate() method.");
            }
            // Returns the application context of whatever was stored, so passing an Activity to
            // initialize still yields the application-wide context.
            return context.getApplicationContext();
        }
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    public static void initialize(@NonNull Context context) {
        ApplicationHolder.context = context;
    }

    public static AssetManager getAssets() {
        return getContext().getAssets();
    }

    public static Resources.Theme getTheme() {
        return getContext().getTheme();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

}
