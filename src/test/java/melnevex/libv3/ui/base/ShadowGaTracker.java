package melnevex.libv3.ui.base;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Analytics 8.4.0 can't build a Tracker on this class path (it needs play-services-basement
 * 8.4.0 beside the 17.0.0 the other Play services need; README, known limits). The tests of this
 * part give the app a Tracker whose hits are dropped, as stubs/server drops analytics posts, so the
 * screens that log a screen view can open. See UiBaseSupport.dropAnalytics.
 */
@Implements(value = Tracker.class, isInAndroidSdk = false)
public class ShadowGaTracker {

    @Implementation
    public void set(String key, String value) {
    }

    @Implementation
    public void send(Map<String, String> params) {
    }

    @Implementation
    public void enableExceptionReporting(boolean enable) {
    }

    @Implementation
    public void enableAdvertisingIdCollection(boolean enable) {
    }
}
