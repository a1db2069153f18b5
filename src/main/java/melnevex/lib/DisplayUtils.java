package melnevex.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen size and density helpers, the reader's page proportions, file-name extensions, and the
 * time stamps the library stores (UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'").
 */
public final class DisplayUtils {

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DisplayUtils() {
    }

    // ---- screen ----

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int getSmallestWidthDp(Context context) {
        return getSmallestScreenWidthDp(context);
    }

    /** The smallest screen width in dp. */
    public static int getScreenSize(Context context) {
        return getSmallestScreenWidthDp(context);
    }

    public static boolean isTablet(Context context) {
        return getSmallestScreenWidthDp(context) >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getCurrentOrientation(Context context) {
        return getScreenOrientation(context);
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value that locks the screen as it is now, taking the
     * display rotation into account.
     */
    public static int getCurrentScreenOrientation(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
        boolean landscape = getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_90
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Whether dialogs show in the floating (tablet) style rather than full screen. */
    public static boolean getDialogStyle(Context context) {
        return isTablet(context);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int toPixels(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / metrics(context).density);
    }

    /** A pixel size as dp. */
    public static int convertSize(int px, Context context) {
        return pxToDp(px, context);
    }

    public static int scaleDimension(int px, Context context) {
        return pxToDp(px, context);
    }

    public static int scaleForScreen(int px, Context context) {
        return pxToDp(px, context);
    }

    /** fraction of value, rounded down (0.3f of 100 is 30). */
    public static int scaleValue(float fraction, int value) {
        return (int) (fraction * value);
    }

    public static int fractionOf(float fraction, int value) {
        return scaleValue(fraction, value);
    }

    // ---- reader pages ----

    /** Where page lies in a book of pageCount pages, 0 for the first page and 1 for the last. */
    public static float getProportion(int page, int pageCount) {
        if (pageCount <= 1) {
            return 0f;
        }
        return (float) page / (pageCount - 1);
    }

    public static float getPageProportion(int page, int pageCount) {
        return getProportion(page, pageCount);
    }

    public static int getPageFromProportion(double proportion, int pageCount) {
        if (pageCount <= 1) {
            return 0;
        }
        return clampPage((int) Math.round(proportion * (pageCount - 1)), pageCount);
    }

    /** The pending page when one is set (0 or more), else the previous page. */
    public static int resolvePage(int pendingPage, int previousPage) {
        return pendingPage >= 0 ? pendingPage : previousPage;
    }

    public static int clampPage(int page, int pageCount) {
        if (page >= pageCount) {
            page = pageCount - 1;
        }
        return Math.max(page, 0);
    }

    /**
     * 200 when index points into the list, 0 when there is no list, 2 when it is empty, and 1 when
     * the index is outside it.
     */
    public static int validateIndex(List<?> list, int index) {
        if (list == null) {
            return 0;
        }
        if (list.isEmpty()) {
            return 2;
        }
        return index >= 0 && index < list.size() ? 200 : 1;
    }

    // ---- file names ----

    public static boolean hasExtension(String fileName, String extension) {
        return fileName != null && fileName.toLowerCase(Locale.US).endsWith("." + extension.toLowerCase(Locale.US));
    }

    /** The name with its extension swapped ("a/b.html", "ob" gives "a/b.ob"); one is added when missing. */
    public static String replaceExtension(String fileName, String extension) {
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        String base = dot > slash ? fileName.substring(0, dot) : fileName;
        return base + "." + extension;
    }

    public static String getFileNameWithSuffix(String name, String extension) {
        return replaceExtension(name, extension);
    }

    // ---- time ----

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getUtcNow() {
        return utc().format(new Date());
    }

    public static String getUtcNowPlus(long offsetMs) {
        return utc().format(new Date(System.currentTimeMillis() + offsetMs));
    }

    public static String getTimeStampWithOffset(long offsetMs) {
        return getUtcNowPlus(offsetMs);
    }

    public static String currentTimeWithOffset(long offsetMs) {
        return getUtcNowPlus(offsetMs);
    }

    public static String getCurrentTimeStamp() {
        return getUtcNow();
    }

    public static String getCurrentTimestamp() {
        return getUtcNow();
    }

    public static String getCurrentDateString() {
        return getUtcNow();
    }

    public static String currentDateString() {
        return getUtcNow();
    }

    public static String getCurrentTimeString() {
        return getUtcNow();
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(new Date());
    }

    /** The stored UTC time stamp as milliseconds, or 0 when there is none; one that does not parse throws. */
    public static long parseTimestamp(String timestamp) throws ParseException {
        if (timestamp == null) {
            return 0L;
        }
        return utc().parse(timestamp).getTime();
    }

    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A stored UTC time stamp shown in pattern; the text itself when it is not a time stamp. */
    public static String formatDate(String timestamp, String pattern) {
        if (timestamp == null) {
            return "";
        }
        try {
            return formatDate(utc().parse(timestamp), pattern);
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /** Opens the links a reader page can't show itself (web, mail, phone, store) in another app. */
    public static class LinkHandler {

        public static boolean handleLink(Context context, String url) {
            if (url == null) {
                return false;
            }
            String lower = url.toLowerCase(Locale.US);
            if (!(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("mailto:")
                    || lower.startsWith("tel:") || lower.startsWith("market://"))) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        public static boolean handleUrl(Context context, String url) {
            return handleLink(context, url);
        }
    }
}
