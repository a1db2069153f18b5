package app.ui.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.DrawableRes;
import base.ApplicationHolder;
import app.base.util.os.VersionCheck;

/**
 * Chooses between setBackground and setBackgroundDrawable by API level; a null view is ignored.
 */
public class BackgroundUtil {

    /** Disable Constructor */
    private BackgroundUtil() {}

    /**
     * Set View Background from Resource
     *
     * @param   view target view
     * @param   resId resource id
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundResource(View view, @DrawableRes int resId) {
        if (view == null)
            return;

        // setBackground exists from API 16 (JELLY_BEAN); earlier releases only have
        // setBackgroundDrawable.
        if (VersionCheck.isApiAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            //noinspection deprecation
            view.setBackground(ApplicationHolder.getResources().getDrawable(resId));
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(ApplicationHolder.getResources().getDrawable(resId));
        }
    }

    /**
     * Set View Background
     *
     * @param   view target view
     * @param   drawable drawable for background image
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if(view == null) return;

        // A null drawable is passed through, which removes the background.
        if (VersionCheck.isApiAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            //noinspection deprecation
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }
}
