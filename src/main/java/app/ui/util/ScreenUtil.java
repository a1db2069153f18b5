package app.ui.util;

import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

import config.Rotation;
import app.base.util.context.AttributeHelper;
import context.ResourceHelper;
import app.base.util.context.TypedValueHelper;
import app.base.util.os.VersionCheck;
import device.services.DisplayUtil;

/** 화면 Util */
public class ScreenUtil {

    /** Disable Constructor */
    private ScreenUtil() {}

    /**
     * ActionBar Size
     *
     * @return action bar size
     */
    public static int getActionBarHeight() {
        // 0 is returned when the theme does not resolve the attribute; otherwise the resolved
        // dimension is converted to pixels.
        int actionBarHeight = 0;
        final TypedValue value = new TypedValue();

        /* Use Standard Dimension ID : android.R.attr.actionBarSize */
        if (AttributeHelper.resolveAttribute(
                android.R.attr.actionBarSize, value, true
        )) actionBarHeight = TypedValueHelper.toPixelSize(value.data);

        return actionBarHeight;
    }

    /**
     * Screen Height
     *
     * @return screen height in pixel
     */
    public static int getScreenHeight() {
        // Display.getSize exists from API 13; older releases only offer the deprecated getHeight
        // and getWidth.
        @SuppressWarnings("deprecation")
        final Display display = DisplayUtil.getDefaultDisplay();

        if(VersionCheck.isApiAtLeast(13)) {
            final Point size = new Point();
            display.getSize(size);
            return size.y;
        }

        //noinspection deprecation
        return display.getHeight();
    }

    /**
     * NavigationBar Height
     *
     * @return navigationbar height (Tablet: side, Phone: bottom)
     */
    public static int getNavigationBarHeight() {
        // A non-positive identifier means the platform defines no such dimension, so 0 is
        // returned.
        final int resId = ResourceHelper.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? ResourceHelper.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Device's Orientation
     *
     * @return rotation of the default display
     */
    public static Rotation getOrientation() {
        //noinspection deprecation
        return VersionCheck.isApiAtLeast(Build.VERSION_CODES.FROYO) ?
                Rotation.fromDegrees(DisplayUtil.getDefaultDisplay().getRotation())
                :
                Rotation.fromDegrees(DisplayUtil.getDefaultDisplay().getOrientation());
    }

    /**
     * StatusBar Height
     *
     * @return statusbar height in pixel
     */
    public static int getStatusBarHeight() {
        // Same lookup as the navigation bar: 0 when the platform defines no such dimension.
        final int resId = ResourceHelper.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? ResourceHelper.getDimensionPixelSize(resId) : 0;
    }

    /** @return title bar size */
    public static int getTitleBarHeight() {
        // Title bar height is taken to be the action bar height.
        return getActionBarHeight();
    }

    /**
     * Screen Width
     *
     * @return screen width in pixel
     */
    public static int getScreenWidth() {
        @SuppressWarnings("deprecation")
        final Display display = DisplayUtil.getDefaultDisplay();

        if(VersionCheck.isApiAtLeast(13)) {
            final Point size = new Point();
            display.getSize(size);
            return size.x;
        }

        //noinspection deprecation
        return display.getWidth();
    }

    /** @return true if device's orientation is landscape */
    public static boolean isLandscape() {
        // Judged from rotation relative to the display's natural orientation, not by comparing
        // width with height.
        final Rotation rotation = getOrientation();
        return  rotation == Rotation.DEGREES_90 ||
                rotation == Rotation.DEGREES_270;
    }

    /** @return true if device's orientation is portrait */
    public static boolean isPortrait() {
        // Accepts exactly the two rotations that isLandscape rejects.
        final Rotation rotation = getOrientation();
        return  rotation == Rotation.DEGREES_0 ||
                rotation == Rotation.DEGREES_180;
    }
}
