/*
 * Resolves Resources and strings from a given context, falling back to a static app context when
 * the argument is null. Returns a fixed error text for strings when neither context is available.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.res.Resources;

import melnevex.lib.app.AppConfig;

public class ResourceUtils {
    private static final String RESOURCES_ERROR_MESSAGE = "Error getting resources.";
    public static Context appContext;

    /**
     * Returns null only when both the argument and the static app context are null.
     */
    public static Resources getResources(Context context) {
        if(context != null) {
            return context.getResources();
        } else {
            if(appContext != null) {
                return appContext.getResources();
            }
        }
        return null;
    }

    public static String getString(Context context, int resId) {
        Resources resources = getResources(context);
        if (resources != null) {
            return resources.getString(resId);
        }

        // Instead of throwing, getString returns this fixed text when no Resources can be found.
        return RESOURCES_ERROR_MESSAGE;
    }

    /**
     * The first non-null context is stored only while none is set. In every other case, including
     * a null argument or a second call, the stored context is replaced by AppConfig's context when
     * that one is non-null.
     */
    public static void setAppContext(Context pContext){
        if(appContext == null && pContext != null){
            appContext = pContext;
        }else if(AppConfig.getInstance().getContext() != null){
            appContext = AppConfig.getInstance().getContext();
        }
    }
}
