/*
 * Gathers the preference key strings used across the app and opens the SharedPreferences files
 * that hold them. Two files are app-wide (reader and app settings). Three are named from the
 * current account's user name, so each user's values stay separate. Every file is opened with
 * MODE_PRIVATE, so only this app can read it.
 */
package melnevex.libv3.servicemanager;

import android.content.Context;
import android.content.SharedPreferences;

import melnevex.lib.ookbeeme.service.UserSessionManager;

public class AppPreferences {

	// ---------------- key misc ----------------
	public static final String PREFS_APP_SETTINGS = "application_settings";
	/**
	 * These are key constants only; the file each value is stored in is decided where the key is
	 * used.
	 */
	public static final String KEY_WALLPAPER_DEFAULT = "wallpaper_default_key";
	public static final String KEY_WALLPAPER_CUSTOM = "wallpaper_custom_key";
	public static final String KEY_TIP = "tip_key";
	public static final String KEY_TIP_ALREADY_SHOWN = "tip_already_key";
	public static final String KEY_ALERT_ADD_LIBRARY = "key_alert_add_library";
	public static final String KEY_LAST_SEEN = "key_last_seen";
	public static final String KEY_DAY_REMAINING = "key_day_remaining";
	public static final String KEY_CURRENT_APP = "key_current_app";
	public static final String KEY_FIRST_RUN = "first_run";
	public static final String KEY_LOAD_REQUEST_MSG = "load_alredy_request_msg";

	/**
	 * A mutable static flag kept only in memory. It is not written to any preferences file and
	 * starts as false in each new process.
	 */
	public static boolean firstLaunch = false;

	public static final String KEY_HISTORY_PUSH = "key_history_push";

	public static final String KEY_HIDE_MENU_TRIAL = "key_hide_menu_trial";

	public static final String KEY_REDEEM_INTENT = "key_redeem_intel";
	public static final String KEY_COUNTRY_CODE = "key_country_code";

	public static final String KEY_USER_CORPORATE = "key_user_corperate";

	public static final String KEY_IS_FIRST_TIME = "key_isFirstTime";
	public static final String KEY_READER = "key_reader";

	public static final String KEY_NOTIFICATION = "key_notification";
	public static final String KEY_SELECTION_NAME = "key_selection_name";
	public static final String KEY_GUIDE_DISCOVER = "key_guide_page_discover";
	public static final String KEY_GUIDE_DETAIL = "key_guide_page_detail";

	public static final String KEY_ALREADY_INVITE = "key_already_invite";
	public static final String KEY_OFFLINE_NOTIFICATION = "key_offline_notification";
	public static final String KEY_OFFLINE_APP_MESSAGE = "key_offline_app_message";
	public static final String KEY_OFFLINE_USER_MESSAGE = "key_offline_user_message";
	public static final String KEY_APP_MESSAGE = "key_app_message";
	public static final String KEY_USER_MESSAGE = "key_user_message";
	public static final String KEY_GCM_LINK = "key_gcm_link";
	public static final String KEY_AUTODOWNLOAD_STAMP_DATE = "key_autodownload_stamp_date";
	public static final String KEY_MAGAZINE_DELETED = "key_magazine_deleted";

	// --------------- shared preference ----------------
	public static SharedPreferences getAccountPrefs(Context context) {
		// The file name is the user name itself, read from the current session at every call, so
		// switching accounts switches files.
		return context.getSharedPreferences(UserSessionManager.getInstance().getUserSession().getAccount().getUserName(),
				Context.MODE_PRIVATE);
	}


	public static SharedPreferences getReaderPrefs(Context context) {
		return context.getSharedPreferences(KEY_READER, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getAppSettingsPrefs(Context context) {
		// The file name here is its own literal, not the PREFS_APP_SETTINGS constant declared
		// above.
		return context.getSharedPreferences("APPLICATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getAutoDownloadPrefs(Context context) {
		// The suffix is appended without a separator: the user name reader1 gives the file
		// reader1auto_download.
		return context.getSharedPreferences(UserSessionManager.getInstance().getUserSession().getAccount().getUserName() + "auto_download", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getLibraryPrefs(Context context) {
		// For the user name reader1 this opens reader1_library, a file separate from that user's
		// account and auto-download files.
		return context.getSharedPreferences(UserSessionManager.getInstance().getUserSession().getAccount().getUserName() + "_library", Context.MODE_PRIVATE);
	}

}
