package melnevex.libv3;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

import melnevex.libv3.ui.base.TabManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What this part's tests share: opening a tab of FragmentTabs by its TabManager tag, and test
 * shadows for Google Analytics 8.4.0, whose Tracker can't be built here (README, known limits):
 * its hits are dropped, as stubs/server drops analytics posts.
 */
public final class PartSupport {

    private PartSupport() {
    }

    /** Selects the tab of the tag (a string resource name) the way FragmentTabs' own code does. */
    public static Fragment openTab(Activity tabs, int tagResource, String where) throws Exception {
        Field field = tabs.getClass().getDeclaredField("tabManager");
        field.setAccessible(true);
        String tag = tabs.getString(tagResource);
        ((TabManager) field.get(tabs)).openTab(tag, where);
        return ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** An instance of an instrumented class made without its constructor, with its shadow set. */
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
