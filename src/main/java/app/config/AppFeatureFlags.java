package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.octo.android.robospice.persistence.DurationInMillis;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * App-wide feature flags, layout switches, widget ids and cache durations, plus the few values that
 * screens set at run time for each other (login state, the last purchase, the package links).
 */
public class AppFeatureFlags {

    // layout
    public static boolean IS_TABLET = false;
    public static boolean isTablet = false;
    public static boolean isTabletLayout = false;
    public static boolean LARGE_SCREEN = false;
    public static boolean LARGE_LAYOUT = false;
    public static boolean largeScreen = false;
    public static boolean isLargeScreen = false;
    public static boolean wideLayout = false;
    public static boolean compactLayout = false;
    public static boolean MULTI_COLUMN = false;
    public static boolean AF_4_PORTRAIT_3_COLUME_NORMAL_TABLET_5_COLUME = false;
    public static boolean USE_ALT_LAYOUT = false;
    public static boolean useAlternateStyle = false;
    public static boolean newDesign = true;
    public static boolean useV2Layout = true;
    public static boolean browseV2 = true;
    public static boolean USE_FEATURE_VIEW = true;
    public static boolean USE_RESOURCE_COLUMNS = true;
    public static boolean useResourceColumnCount = true;
    public static boolean USE_DEFAULT_DIALOG_STYLE = true;
    public static boolean useDefaultDialogTheme = true;
    public static boolean CENTERED_SIGN_IN = false;
    public static boolean ALLOW_ROTATION = true;
    public static boolean allowRotation = true;

    // features
    public static boolean ENABLED = true;
    public static boolean PAGING_ENABLED = true;
    public static boolean sortingEnabled = true;
    public static boolean FEATURED_HIGHLIGHT_ENABLED = true;
    public static boolean sTestMode = false;
    public static boolean embeddedMode = false;

    // widget ids and keys of the shop service
    public static final String AUDIO_WIDGET = "audio";
    public static final String AUDIO_WIDGET_URL = "widget/audio";
    public static final String SPACE_ID_GET_LIST = "space_list";
    public static final String FEATURED_AUDIO_WIDGET_ID = "featured_audio";
    public static final String RECENT_AUDIO_WIDGET_ID = "recent_audio";
    public static final String TOP_AUDIO_WIDGET_ID = "top_audio";
    public static String audioPackageWidgetId = "audio_package";
    public static final String FEATURED_CACHE_KEY = "featured_audio_widget";
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    // the package names shown on the package page, and the links read for them
    public static String firstPackageName = "Package 1";
    public static String secondPackageName = "Package 2";
    public static String thirdPackageName = "Package 3";
    public static String fourthPackageName = "Package 4";
    public static String fifthPackageName = "Package 5";
    public static String sixthPackageName = "Package 6";
    public static String firstPackageUrl;
    public static String secondPackageUrl;
    public static String thirdPackageUrl;
    public static String fourthPackageUrl;
    public static String fifthPackageUrl;
    public static String sixthPackageUrl;

    // run-time state shared between screens
    public static boolean isLoggedIn;
    public static boolean loggedIn;
    public static boolean isCodeSubmitted;
    public static boolean redeemSucceeded;
    public static boolean hasNewPurchase;
    public static boolean purchasesChanged;
    public static String selectedCatalog;

    private static final String PRICE_SUFFIX = " THB";

    public static String getPriceSuffix() {
        return PRICE_SUFFIX;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Cache durations (ms) of the request manager's cached requests. */
    public static class CachePolicy {
        public static final long DEFAULT = DurationInMillis.ONE_HOUR;
        public static final long DEFAULT_DURATION = DurationInMillis.ONE_HOUR;
        public static final long DEFAULT_EXPIRY = DurationInMillis.ONE_HOUR;
        public static final long CACHE_DURATION = DurationInMillis.ONE_HOUR;
        public static final long DURATION = DurationInMillis.ONE_HOUR;
        public static final long defaultDuration = DurationInMillis.ONE_HOUR;
        public static final long FIVE_MINUTES_MS = 5 * DurationInMillis.ONE_MINUTE;
        public static final long updateIntervalMs = DurationInMillis.ONE_MINUTE;

        public static class Expiry {
            public static final long DEFAULT = CachePolicy.DEFAULT;
        }

        public static class Durations {
            public static final long DEFAULT = CachePolicy.DEFAULT;
        }

        public static class DurationInMillisConstant {
            public static final long DEFAULT_DURATION = CachePolicy.DEFAULT_DURATION;
        }

        public static class Widgets {
            public static final long EXPIRY = FIVE_MINUTES_MS;
        }
    }

    public static class CacheDuration {
        public static final long DEFAULT = CachePolicy.DEFAULT;
    }

    /** Orders items by their getTitle(), ignoring case; items without a title come last. */
    public static class TitleComparator implements Comparator<Object> {

        public static final TitleComparator INSTANCE = new TitleComparator();
        public static final TitleComparator widgetTitleComparator = INSTANCE;

        @Override
        public int compare(Object a, Object b) {
            String ta = titleOf(a);
            String tb = titleOf(b);
            if (ta == null) {
                return tb == null ? 0 : 1;
            }
            if (tb == null) {
                return -1;
            }
            return ta.compareToIgnoreCase(tb);
        }

        private static String titleOf(Object item) {
            if (item == null) {
                return null;
            }
            try {
                Method m = item.getClass().getMethod("getTitle");
                Object title = m.invoke(item);
                return title != null ? title.toString() : null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
