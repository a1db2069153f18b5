package app.base.util.context;

import android.util.TypedValue;

import base.ApplicationHolder;

public class TypedValueHelper {

    /** The pixel size of a complex dimension value, as a TypedValue's data holds it. */
    public static int toPixelSize(int complexDimension) {
        return TypedValue.complexToDimensionPixelSize(complexDimension,
                ApplicationHolder.getContext().getResources().getDisplayMetrics());
    }
}
