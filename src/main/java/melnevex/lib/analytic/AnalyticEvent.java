package melnevex.lib.analytic;

/**
 * An app event published through AnalyticsNotifier: a type (the constants below) and the data that
 * goes with it. Several names stand for one type.
 */
public class AnalyticEvent {

    public static final int LOGIN = 1;
    public static final int USER_LOGIN = LOGIN;
    public static final int EVENT_LOGIN = LOGIN;
    public static final int LOGGED_IN = LOGIN;
    public static final int LOGOUT = 2;
    public static final int USER_LOGOUT = LOGOUT;
    public static final int EVENT_LOGOUT = LOGOUT;
    public static final int LOGGED_OUT = LOGOUT;
    public static final int REFRESH = 3;
    public static final int TYPE_REFRESH = REFRESH;
    public static final int EVENT_REFRESH = REFRESH;
    public static final int RELOAD = 4;
    public static final int TYPE_RELOAD = RELOAD;
    public static final int TYPE_RELOAD_WITH_PROGRESS = 5;
    public static final int PARENTAL_CONTROL_CHANGED = 6;
    public static final int EVENT_PARENTAL_CONTROL = PARENTAL_CONTROL_CHANGED;
    public static final int PARENTAL_CONTROL_ENABLED = 7;
    public static final int PARENTAL_CONTROL_ON = PARENTAL_CONTROL_ENABLED;
    public static final int AGE_RATING_CHANGED = 8;
    public static final int AGE_CONFIRMED = 9;
    public static final int PROFILE_UPDATED = 10;
    // 11: a viewer finished opening; 12: an issue is being opened; 14: a runtime-permission
    // result (data: PermissionResult); 16: an activity result (data: activity, request code,
    // result code, intent)
    public static final int USER_PERMISSION = 15;
    public static final int ACCOUNT_CHANGED = 17;
    public static final int SESSION_CHANGED = ACCOUNT_CHANGED;
    public static final int CATALOG_LOADED = 18;
    public static final int CATALOG_REFRESHED = 19;
    public static final int CONTENT_UPDATED = 20;
    public static final int FOLLOW_PAGE = 21;
    public static final int UNFOLLOW_PAGE = 22;
    public static final int MAGAZINE_RESULT = 23;
    public static final int MEDIA_BUTTON = 24;
    public static final int PURCHASE_COMPLETED = 25;
    public static final int SEARCH = 26;
    public static final int SETTINGS_CHANGED = 27;
    public static final int STOP_PLAYBACK = 28;
    public static final int TYPE_STOP_PLAYBACK = STOP_PLAYBACK;
    public static final int SWITCH_TEST_MODE = 29;
    public static final int TYPE_NEXT = 30;
    public static final int TYPE_PREVIOUS = 31;
    public static final int TYPE_RESET_APP = 32;

    private final int type;
    private final Object data;

    public AnalyticEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public Object getPayload() {
        return data;
    }
}
