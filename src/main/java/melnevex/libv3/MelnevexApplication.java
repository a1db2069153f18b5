package melnevex.libv3;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelteno.insider.Insider;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.download.AppContext;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * The app's Application: sets up the app-wide configuration, the storage folders with the service
 * URLs of the app's settings, the image loaders and the analytics SDKs, and hands out the GA
 * trackers, on the property of the ga_tracking_id resource.
 */
public class MelnevexApplication extends AnalyticsApplication {

    /**
     * The app's settings (default preferences) holding the service URLs that only the Application
     * sets; an empty one keeps what ServiceUrls has (the Book service falls back to its asmx URL).
     * The other services are switched per service through ServiceUrlPrefs.
     */
    public static final String KEY_BOOK_SERVICE_URL = "setting_book_service_url";
    public static final String KEY_BOOK_SERVICE_DEV_URL = "setting_book_service_dev_url";
    public static final String KEY_MELNEVEX_SERVICE_URL = "setting_melnevex_service_url";
    public static final String KEY_PURCHASE_SERVICE_URL = "setting_purchase_service_url";
    public static final String KEY_PURCHASE_SERVICE_DEV_URL = "setting_purchase_service_dev_url";
    public static final String KEY_FLURRY_API_KEY = "setting_flurry_api_key";

    @Override
    public void onCreate() {
        super.onCreate();
        base.ApplicationHolder.initialize(this);
        AppConfig.init(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String bookServiceUrl = settings.getString(KEY_BOOK_SERVICE_URL, "");
        StorageHelper.initializeWith(AppConfig.defaultName,
                TextUtils.isEmpty(bookServiceUrl) ? ServiceUrls.bookServiceAsmxUrl : bookServiceUrl,
                settings.getString(KEY_BOOK_SERVICE_DEV_URL, ""),
                settings.getString(KEY_MELNEVEX_SERVICE_URL, ""),
                settings.getString(KEY_PURCHASE_SERVICE_URL, ""),
                settings.getString(KEY_PURCHASE_SERVICE_DEV_URL, ""));
        AppContext.init();
        LibraryUtils.getInstance2();
        OrmUserPurchaseLogDbManager.INSTANCE.init(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Insider.Instance.getCore(this);
        FacebookSdk.sdkInitialize(this);
        String flurryKey = settings.getString(KEY_FLURRY_API_KEY, "");
        if (!TextUtils.isEmpty(flurryKey)) {
            new FlurryAgent.Builder().withLogEnabled(false).build(this, flurryKey);
        }
    }

    @Override
    public synchronized Tracker getTracker(TrackerId trackerId) {
        Tracker tracker = getTrackers().get(trackerId);
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
            tracker.enableExceptionReporting(false);
            getTrackers().put(trackerId, tracker);
        }
        return tracker;
    }
}
