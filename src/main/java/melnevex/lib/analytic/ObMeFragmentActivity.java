/*
 * Base activity with the same saved-language handling as ObAppCompatActivity, plus two analytics
 * trackers and a subscription to AnalyticsNotifier. It registers as an observer in onCreate and
 * unregisters in onDestroy. Because it is abstract and does not define update, each concrete
 * subclass must implement update to receive published events. Both trackers are created lazily and
 * start and stop tracking with onStart and onStop. On resume, one tracker starts a session; on
 * pause, that tracker ends its session and the main tracker dispatches.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;
import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.utils.LanguageSettingManager;

public abstract class ObMeFragmentActivity extends AppCompatActivity implements Observer {

    private static final String LOCALE_CHANGED_KEY = "activity_locale_changed";

    private boolean isRefreshView = true;
    private boolean localeChanged = false;
    private CompositeAnalyticsTracker tracker;
    /**
     * Second tracker, configured through setScreenNameAndTitle instead of setCustomDimensions.
     */
    private CompositeAnalyticsTracker2 mainTracker;
    protected LanguageSettingManager languageSettingManager = new LanguageSettingManager();
    private String currentLanguage;

    private boolean isDuplicatedLanguageSetting(String language) {
        // Lowercases only the argument before comparing it with the stored language.
        return language.toLowerCase(Locale.getDefault()).equals(languageSettingManager.getLanguage(this));
    }
    /**
     * As in ObAppCompatActivity, the saved locale itself is applied here.
     */
    private void setupLanguage() {
        languageSettingManager.init(this.getApplicationContext());
        Locale locale = languageSettingManager.getLocale(this);
        setupLocale(locale);
        currentLanguage = locale.getLanguage();
    }

    private void setupLocale(Locale locale) {
        updateLocaleConfiguration(this, locale);
    }
    public final void setLanguage(String language) {
        if (isDuplicatedLanguageSetting(language)) return;

        languageSettingManager.saveLanguage(this, language);
        notifyLanguageChanged();
    }
    private void notifyLanguageChanged() {
        // The extra survives recreate on the same intent and is consumed in
        // checkBeforeLocaleChanging.
        getIntent().putExtra(LOCALE_CHANGED_KEY, true);
        recreate();
    }


    private boolean isTablet(Context context) {

        return context.getResources().getBoolean(AppResources.BooleanIds.isTablet);
    }

    public final Locale getLocale() {

        return languageSettingManager.getLocale(this);
    }


    public final String getLanguage() {

        return languageSettingManager.getLanguage(this);
    }

    /**
     * Built on first use with the content path and auth path as its two custom dimensions.
     */
    public CompositeAnalyticsTracker getTracker() {
        if (tracker == null) {
            tracker = new CompositeAnalyticsTracker(this);
            tracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return tracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            // Runs before super.onCreate, so resources loaded during creation use the saved
            // locale.
            setupLanguage();
            checkBeforeLocaleChanging();
        }
        super.onCreate(savedInstanceState);
        // The notifier holds this activity until onDestroy removes it.
        AnalyticsNotifier.getInstance().addObserver(this);
    }

    private void checkBeforeLocaleChanging() {
        if (getIntent().getBooleanExtra(LOCALE_CHANGED_KEY, false)) {
            localeChanged = true;
            getIntent().removeExtra(LOCALE_CHANGED_KEY);
        }
    }

    /**
     * Resets the locale-changed flag if it was set.
     */
    private void checkAfterLocaleChanging() {
        if (localeChanged) {
            localeChanged = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both trackers are created on demand here, so later lifecycle calls find them.
        getMainTracker().startTracking();
        getTracker().startTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            // Posted so the check runs after onResume completes; recreate happens only if the
            // saved language changed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    checkLocaleChange();
                    checkAfterLocaleChanging();
                }
            });
        }
        // The session stays open until onPause ends it.
        getTracker().startSession();
        getMainTracker().endSession();

    }

    private void checkLocaleChange() {
        // currentLanguage is set only by setupLanguage, which runs in onCreate whenever this check
        // can run.
        if (!languageSettingManager.getLanguage(this).toLowerCase(Locale.getDefault()).equals(currentLanguage.toLowerCase(Locale.getDefault()))) {
            recreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the saved locale because a configuration change can replace the resources'
        // locale.
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            setupLanguage();
        }
        super.onConfigurationChanged(newConfig);
        if (isRefreshView) {
            restoreData();
        }
    }

    private void restoreData() {
        restoreCore();
    }

    @Override
    protected void onPause() {
        // The session runs from resume to the next pause, covering time spent on this screen.
        getTracker().endSession();
        // Pushes the main tracker's data each time the activity leaves the foreground.
        getMainTracker().dispatch();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addObserver in onCreate.
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getTracker().stopTracking();
        getMainTracker().stopTracking();
    }

    public CompositeAnalyticsTracker2 getMainTracker() {
        if (mainTracker == null) {
            mainTracker = new CompositeAnalyticsTracker2(this);
            mainTracker.setScreenNameAndTitle(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return mainTracker;
    }

    /**
     * Function to send Google Analytics
     */
    protected void sendGoogleAnalytics() {
        // Fails with ClassCastException unless the application class is AnalyticsApplication.
        Tracker t = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getGoogleAnalyticsScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }



    protected abstract void restoreCore();
    protected abstract String getGoogleAnalyticsScreenName();

    /**
     * Pushes a configuration holding only the locale into this activity's resources.
     */
    private void updateLocaleConfiguration(Context context, Locale locale) {
        Configuration config = new Configuration();
        config.locale = locale;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(config, dm);
    }

}
