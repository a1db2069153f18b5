package melnevex.libv3;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader display options for covers and banners: the plain cached options, and
 * rounded ones with a placeholder shown while loading, for an empty URI and on failure.
 */
public final class ImageOptionsHelper {

    private static DisplayImageOptions defaultOptions;

    private ImageOptionsHelper() {
    }

    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static synchronized DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = base().build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions createDefaultOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions defaultImageOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return getDefaultOptions();
    }

    /** Corners rounded by radiusPx, with placeholderRes until the image is there. */
    public static DisplayImageOptions getRoundedOptions(int radiusPx, int placeholderRes) {
        return base()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .displayer(new RoundedBitmapDisplayer(radiusPx))
                .build();
    }

    public static DisplayImageOptions createRoundedOptions(int radiusPx, int placeholderRes) {
        return getRoundedOptions(radiusPx, placeholderRes);
    }

    public static DisplayImageOptions createOptions(int radiusPx, int placeholderRes) {
        return getRoundedOptions(radiusPx, placeholderRes);
    }

    public static DisplayImageOptions createDisplayOptions(int radiusPx, int placeholderRes) {
        return getRoundedOptions(radiusPx, placeholderRes);
    }

    public static DisplayImageOptions create(int radiusPx, int placeholderRes) {
        return getRoundedOptions(radiusPx, placeholderRes);
    }

    public static DisplayImageOptions buildImageOptions(int radiusPx, int placeholderRes) {
        return getRoundedOptions(radiusPx, placeholderRes);
    }
}
