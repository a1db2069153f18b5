/*
 * Base activity that applies a saved app language to its resources, recreates itself when that
 * language changes, and drives an analytics tracker through the lifecycle. When the language
 * setting is enabled, the saved locale is applied before super.onCreate, again in onStart and
 * onStop, and on configuration changes. Each resume then compares the saved language with the one
 * last applied. The tracker is created lazily in onStart, opens a session on resume and closes it
 * on pause. Subclasses supply restoreCore and the Google Analytics screen name.
 */
package melnevex.lib.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.utils.LanguageSettingManager;

public abstract class ObAppCompatActivity extends AppCompatActivity {

    private static final String KEY_ACTIVIY_LOCALE_CHANGED = "activity_locale_changed";


    private CompositeAnalyticsTracker _tracker;
    /**
     * Private and never reassigned, so restoreData runs on every configuration change.
     */
    private boolean _isRefreshView = true;
    private boolean isLocalizationChanged = false;
    protected LanguageSettingManager languageSettingManager = new LanguageSettingManager();
    private String currentLanguage;

    private boolean isDuplicatedLanguageSetting(String language) {
        // Only the argument is lowercased; the stored language is compared exactly as getLanguage
        // returns it.
        return language.toLowerCase(Locale.getDefault()).equals(languageSettingManager.getLanguage(this));
    }
    private void setupLocale(Locale locale) {
        updateLocaleConfiguration(this, locale);
    }
    /**
     * Saves the new language, then recreates the activity; an unchanged language returns early
     * with no recreate.
     */
    public final void setLanguage(String language) {
        if (isDuplicatedLanguageSetting(language)) return;

        languageSettingManager.saveLanguage(this, language);
        notifyLanguageChanged();
    }
    private void notifyLanguageChanged() {
        // The extra stays on this activity's intent across recreate, where
        // checkBeforeLocaleChanging reads and removes it.
        getIntent().putExtra(KEY_ACTIVIY_LOCALE_CHANGED, true);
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
     * Created on first call; onStart calls this, so _tracker is set before onResume and onPause
     * use the field directly.
     */
    public CompositeAnalyticsTracker getTracker() {
        if (_tracker == null) {
            _tracker = new CompositeAnalyticsTracker(this);
            _tracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return _tracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, so resources loaded during creation already
        // use it.
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            setupLanguage();
            checkBeforeLocaleChanging();
        }
        super.onCreate(savedInstanceState);
        //Registering BroadcastReceiver
        registerReceiver(mMessageReceiver, new IntentFilter("alertAccess"));
        isTablet(this);
    }

    protected void checkBeforeLocaleChanging() {
        if (getIntent().getBooleanExtra(KEY_ACTIVIY_LOCALE_CHANGED, false)) {
            isLocalizationChanged = true;
            getIntent().removeExtra(KEY_ACTIVIY_LOCALE_CHANGED);
        }
    }

    /**
     * Resets the localization-changed flag if it was set.
     */
    private void checkAfterLocaleChanging() {
        if (isLocalizationChanged) {
            isLocalizationChanged = false;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Records currentLanguage, which checkLocaleChange reads on resume; onStart always runs
        // before onResume.
        setupLanguage();
        getTracker().startTracking();
    }

    @Override
    protected void onResume() {
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            // Posted to the main looper so the comparison runs after onResume finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    checkLocaleChange();
                    checkAfterLocaleChanging();
                }
            });
        }

        super.onResume();

        // Relies on onStart having created _tracker through getTracker.
        _tracker.startSession();

    }

    private void checkLocaleChange() {
        // Recreates when the saved language differs from the one last applied; for example, a
        // saved "th" against a current "en" triggers recreate.
        if (!languageSettingManager.getLanguage(this).toLowerCase(Locale.getDefault()).equals(currentLanguage.toLowerCase(Locale.getDefault()))) {
            recreate();
        }
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can reset the resources' locale, so the saved one is applied
        // again before super handles the change.
        if(AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.enableLanguageSetting)){
            setupLanguage();
        }
        super.onConfigurationChanged(newConfig);
        if (_isRefreshView) {
            restoreData();
        }
    }

    private void restoreData() {
        restoreCore();
    }

    @Override
    protected void onPause() {
        // The session opens on resume and ends on pause, so it covers the time spent on this
        // screen.
        _tracker.endSession();
        super.onPause();
    }

    @Override
    protected void onStop() {

        _tracker.stopTracking();
        // Reapplies the saved locale while the activity goes to the background.
        setupLanguage();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Function to send Google Analytics
     */
    protected void sendGoogleAnalytics() {
        // The cast requires the application class to be AnalyticsApplication; any other
        // application throws ClassCastException.
        Tracker t = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getGoogleAnalyticsScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }



    protected abstract void restoreCore();
    protected abstract String getGoogleAnalyticsScreenName();

    protected  void setupLanguage(){

        languageSettingManager.init(this.getApplicationContext());

        Locale locale = languageSettingManager.getLocale(this);

        setupLocale(locale);

        currentLanguage = locale.getLanguage();
    }

    /**
     * Builds a fresh Configuration carrying only the locale and pushes it into this activity's
     * resources with the current display metrics.
     */
    private void updateLocaleConfiguration(Context context, Locale locale) {
        Configuration config = new Configuration();
        config.locale = locale;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(config, dm);
    }



}
