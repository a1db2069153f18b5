package melnevex.libv3.ui;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What this part's tests share: the app started from the launcher to FragmentTabs, a tab opened
 * by its TabManager tag the way FragmentTabs' own code selects it, and test shadows for Google
 * Analytics 8.4.0, whose Tracker can't be built here (README, known limits): hits are dropped,
 * as stubs/server drops analytics posts.
 */
public final class UiSupport {

    private UiSupport() {
    }

    /** Starts the app from the launcher and lets the first tab load. */
    public static FragmentTabs start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 3000);
        return tabs;
    }

    /** Selects the tab of a TabManager tag (a string resource) as FragmentTabs does by name. */
    public static Fragment openTab(FragmentTabs tabs, int tagResource) {
        String tag = tabs.getString(tagResource);
        tabs.onNameChanged(tag);
        return tabs.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static List<String> settle(android.app.Activity activity) throws InterruptedException {
        return StartSupport.settle(activity, 8000);
    }

    static <T> T allocate(Class<T> type, Object shadow) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            T instance = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
            Field data = type.getDeclaredField("__robo_data__");
            data.setAccessible(true);
            data.set(instance, shadow);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GoogleAnalytics whose trackers drop their hits. */
    @Implements(value = GoogleAnalytics.class, isInAndroidSdk = false)
    public static class ShadowGoogleAnalytics {
        @Implementation
        protected static GoogleAnalytics getInstance(Context context) {
            return allocate(GoogleAnalytics.class, new ShadowGoogleAnalytics());
        }

        @Implementation
        protected Tracker newTracker(String trackingId) {
            return allocate(Tracker.class, new ShadowTracker());
        }
    }

    /** A Tracker whose methods do nothing. */
    @Implements(value = Tracker.class, isInAndroidSdk = false)
    public static class ShadowTracker {
        @Implementation
        protected void send(java.util.Map<String, String> hit) {
        }

        @Implementation
        protected void set(String key, String value) {
        }

        @Implementation
        protected void setScreenName(String screenName) {
        }

        @Implementation
        protected void enableExceptionReporting(boolean enable) {
        }
    }
}
