package melnevex.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * App-wide configuration singleton: the application context, the activity in front, the app's
 * codes and keys, its storage directories and the shared request manager. init(Context) is called
 * from the Application's onCreate; until then the context is taken from base.ApplicationHolder.
 */
public class AppConfig {

    public static String defaultName = "melnevex";

    private static final String PREFS = "app_config";
    private static final String KEY_LANGUAGE = "language";

    private static AppConfig instance;

    private Context context;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private SpiceManager spiceManager;
    private boolean syncing;
    private boolean testMode;

    private String appCode = defaultName;
    private String urlScheme = defaultName;
    private String restApiKey;
    private boolean freePermission = false;

    private final NetworkConfig networkConfig = new NetworkConfig();
    private final ServerConfig serverConfig = new ServerConfig();
    private final ServiceProvider serviceProvider = new ServiceProvider();
    private final StorageHelper storageHelper = new StorageHelper();
    private final UserSession userSession = new UserSession();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Called from the Application's onCreate: keeps the application context and follows the
     * activity in front, which getCurrentActivity() hands out.
     */
    public static void init(Context context) {
        final AppConfig config = getInstance();
        config.context = context.getApplicationContext();
        // The device's own id: the machine id sent at sign-in and the "deva/" device path.
        melnevex.lib.device.StorageHelper.fallbackPath = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (config.context instanceof Application) {
            ((Application) config.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    config.setCurrentActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    config.setCurrentActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (config.currentActivity.get() == activity) {
                        config.currentActivity.clear();
                    }
                }
            });
        }
    }

    public Context getContext() {
        if (context == null) {
            context = base.ApplicationHolder.getContext();
        }
        return context;
    }

    public FragmentActivity getCurrentActivity() {
        Activity activity = currentActivity.get();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The activity in front, where one is needed to open a download or a reader. */
    public Activity getDownloadDirectory() {
        return getCurrentActivity();
    }

    public Activity getOpenMode() {
        return getCurrentActivity();
    }

    /** The context the base requests are built with. */
    public Context getBaseUrl() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : getContext();
    }

    /**
     * True when content can be opened from this activity: it is still showing and the media
     * storage is there. requiredBytes is the room needed, or -1 when unknown.
     */
    public boolean checkScreenConfig(Activity activity, long requiredBytes) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        File dir = getMediaDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        return requiredBytes < 0 || dir.getUsableSpace() >= requiredBytes;
    }

    public boolean isAllowedToOpen(Activity activity, long requiredBytes) {
        return checkScreenConfig(activity, requiredBytes);
    }

    public String getAppCode() {
        return appCode;
    }

    /** The app code used when the user has no effective app code of their own. */
    public String getAlternateKey() {
        return appCode;
    }

    /** The app code as it stands in the service paths ("app/{code}/"). */
    public String getDataFileName() {
        return appCode;
    }

    public String getAppId() {
        return getContext().getPackageName();
    }

    public String getAppType() {
        return appCode;
    }

    /** The id this app goes by at the services; it equals StorageHelper.folderName in the store app. */
    public String getDeviceId() {
        return appCode;
    }

    /** The language chosen for the app ("th", "en"), or "" when none is saved. */
    public String getAppTitle() {
        return prefs().getString(KEY_LANGUAGE, "");
    }

    public void saveLanguage(String language) {
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
    }

    public String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getEnvironmentLabel() {
        return isDebugMode() ? "development" : "production";
    }

    /** The URL scheme of the app's own links ("{scheme}://..."). */
    public String getExtraKey() {
        return urlScheme;
    }

    /** The REST API key sent with the service requests, or null when none is configured. */
    public String getOptionalValue() {
        return restApiKey;
    }

    /** The app's directory code in the free-content paths ("app/{code}/book/..."). */
    public String getUserToken() {
        return appCode;
    }

    /** Whether this app build offers the free-issue option; the store app does not. */
    public boolean hasFreePermission() {
        return freePermission;
    }

    public File getMediaDir() {
        File dir = getContext().getExternalFilesDir(null);
        return dir != null ? dir : getContext().getFilesDir();
    }

    public File getUserDir() {
        return new File(getMediaDir(), "users");
    }

    public String getStoragePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getMediaDir().getAbsolutePath();
        }
        return getContext().getFilesDir().getAbsolutePath();
    }

    public boolean isDebugMode() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public StorageHelper getStorageHelper() {
        return storageHelper;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The one request manager of the app, on the request service the manifest declares (the one
     * the screens' managers use), started on first use with the application context.
     */
    synchronized SpiceManager spiceManager() {
        if (spiceManager == null) {
            spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        }
        if (!spiceManager.isStarted()) {
            spiceManager.start(getContext());
        }
        return spiceManager;
    }

    /** Hands out the shared request manager to the network callers. */
    public class NetworkConfig {

        public SpiceManager getSpiceManager() {
            return spiceManager();
        }

        public SpiceManager getAppId() {
            return spiceManager();
        }

        public SpiceManager getBaseUrl() {
            return spiceManager();
        }

        public SpiceManager getPdfOption() {
            return spiceManager();
        }

        public Services getServices() {
            return new Services();
        }
    }

    public class Services {

        public SpiceManager getRequestManager() {
            return spiceManager();
        }
    }

    public class ServerConfig {

        /** The vendor id that the payment service paths start with. */
        public String getBaseUrl() {
            return appCode;
        }
    }

    public class ServiceProvider {

        public SpiceManager getSpiceManager() {
            return spiceManager();
        }
    }

    public class UserSession {

        public SpiceManager getUserId() {
            return spiceManager();
        }
    }

    /** The image display options of the shared image loader. */
    public class StorageHelper {

        private DisplayImageOptions defaultOptions;

        private DisplayImageOptions.Builder builder() {
            return new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565);
        }

        public synchronized DisplayImageOptions getDisplayImageOptions() {
            if (defaultOptions == null) {
                defaultOptions = builder().build();
            }
            return defaultOptions;
        }

        /** Options that show stubImageId while loading, for an empty URI and on failure. */
        public DisplayImageOptions getDisplayImageOptions(int stubImageId) {
            return builder().showImageOnLoading(stubImageId).showImageForEmptyUri(stubImageId)
                    .showImageOnFail(stubImageId).build();
        }

        public DisplayImageOptions getImageOptions(int stubImageId) {
            return getDisplayImageOptions(stubImageId);
        }

        public DisplayImageOptions getCoverImageOptions() {
            return getDisplayImageOptions();
        }

        public DisplayImageOptions getDisplayOptions() {
            return getDisplayImageOptions();
        }

        public DisplayImageOptions getDataFileName() {
            return getDisplayImageOptions();
        }

        public void clear() {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
