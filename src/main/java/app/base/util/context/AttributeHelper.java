package app.base.util.context;

import android.util.TypedValue;

import base.ApplicationHolder;

/**
 * Resolves theme attributes against the application's theme.
 */
public class AttributeHelper {

    public static boolean resolveAttribute(int attr, TypedValue outValue, boolean resolveRefs) {
        return ApplicationHolder.getContext().getTheme().resolveAttribute(attr, outValue, resolveRefs);
    }
}
