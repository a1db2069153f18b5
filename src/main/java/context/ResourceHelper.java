package context;

import static base.ApplicationHolder.getContext;

import androidx.annotation.StringRes;

/**
 * Static access to the application's resources.
 */
public class ResourceHelper {

    public static String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public static int getIdentifier(String name, String defType, String defPackage) {
        return getContext().getResources().getIdentifier(name, defType, defPackage);
    }

    public static int getDimensionPixelSize(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }
}
