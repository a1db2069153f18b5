/*
 * Small Android view helpers. One reads the theme's action bar height, one builds an info
 * ServiceRequest labelled with the account id or email from PrefsStore, and one hides a view from
 * accessibility services.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

import app.ixvavel.api.R2;
import app.library.model.ServiceRequest;
import app.storage.PrefsStore;

public class ViewUtils {

    private static final int[] ATTRS = new int[]{R2.attr.actionBarSize};

    public static int getActionBarSize(Context context) {
        // Every lookup failure yields 0, as does a theme without the attribute, through the
        // getDimension default.
        if (context == null) return 0;

        Resources.Theme theme = context.getTheme();
        if (theme == null) return 0;

        TypedArray a = theme.obtainStyledAttributes(ATTRS);
        if (a == null) return 0;

        float size = a.getDimension(0, 0);
        // The array is recycled only after the dimension is read. The pixel value is then
        // truncated to int.
        a.recycle();
        return (int) size;
    }


    public static ServiceRequest createInfoRequest() {
        ServiceRequest req = new ServiceRequest();
        req.setCode("8038");

        String info = "GRE V ";
        // Falls back to the account email only when getAccountId() returns null.
        req.setMessage(info + (PrefsStore.getAccountId() != null ? PrefsStore.getAccountId() : PrefsStore.getAccountEmail()));
        return req;
    }

    public static void hideFromAccessibility(View v){
        v.setClickable(false);
        v.setFocusable(false);
        v.setContentDescription("");
        // setImportantForAccessibility exists only from API 16, so older devices get just the
        // first three calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

}
