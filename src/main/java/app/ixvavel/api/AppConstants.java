/*
 * Shared constants: string keys, a file name, a broadcast action, refresh intervals, a page size,
 * store links and numbered request codes. The two refresh intervals are not final, so any code can
 * reassign them at runtime and every reader then sees the new value.
 */
package app.ixvavel.api;

public class AppConstants {

    public static final String KEY_READING_THEME = "reading_theme";

    public static final String KEY_READING_ALIGNMENT = "reading_alignment";

    public static final String KEY_CATEGORIES = "categories";

    public static final String ACTION_BRAND_CHANGED = "com.ixvavel.gapp.BRAND_CHANGED";

    /**
     * 1000 * 60 * 2 is computed as an int, 120000, then widened to long: two minutes.
     */
    public static long REFRESH_INTERVAL_MILLIS = 1000 * 60 * 2; // in millisecond

    /**
     * 1000 * 60 * 20 gives 1200000 ms, twenty minutes, ten times the short interval.
     */
    public static long LONG_REFRESH_INTERVAL_MILLIS = 1000 * 60 * 20;

    public static final int PAGE_SIZE = 10;

    public static final String SVG_EXTENSION = ".___.svg";

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.newsreader";

    public static final String ITUNES_URL = "https://itunes.apple.com/app/newsreader/id000000000";

    /**
     * Each request code is a distinct value, so a result coming back can be told apart from
     * results started with the other codes.
     */
    public static final int REQUEST_CODE_100 = 100;

    public static final int REQUEST_CODE_101 = 101;

    public static final int REQUEST_CODE_102 = 102;

    public static final int REQUEST_CODE_104 = 104;

    public static final int REQUEST_CODE_105 = 105;

    public static final int REQUEST_CODE_106 = 106;

    public static final int REQUEST_CODE_107 = 107;

    public static final int REQUEST_CODE_108 = 108;

    public static final int REQUEST_CODE_109 = 109;

    public static final int REQUEST_CODE_110 = 110;

    public static final int REQUEST_CODE_111 = 111;

    /**
     * Code that stores a value and code that reads it must use the same key constant; renaming a
     * key string stops lookups from finding values saved under the old name.
     */
    public static final String PREFS_NAME = "ixvavel";

    public static final String KEY_ACCOUNT_STATUS = "account_status";

    public static final String KEY_ACCOUNT_NAME = "account_name";

    public static final String KEY_ACCOUNT_EMAIL = "account_email";

    public static final String KEY_ACCESS_TOKEN = "access_token";

    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    public static final String KEY_EXPIRED_TIME = "expired_time";

    public static final String KEY_DEVICE_ID = "device_id";

    public static final String KEY_PURCHASED_LANES_TS = "purchased_lanes_ts";

    public static final String KEY_SUBSCRIPTIONS_TS = "subscriptions_ts";

    public static final String KEY_MEMBERSHIPS_TS = "memberships_ts";

    public static final String KEY_FONT_LEVEL = "font_level";

    public static final String KEY_READING_MODE = "reading_mode";
}
