package melnevex.libv3.ads2;

import android.app.Activity;
import android.content.Context;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;

/**
 * Sends the analytics events of one ad placement: each event goes out under the placement's
 * screen name and category, with its own action and label.
 */
public class AdEventTracker {

    /**
     * One event, ready to be sent when it happens.
     */
    public interface TrackingEvent {
        void send();
    }

    private final Activity activity;
    private final String screenName;
    private final String category;

    public AdEventTracker(Activity activity, String screenName, String category) {
        this.activity = activity;
        this.screenName = screenName;
        this.category = category;
    }

    public TrackingEvent event(final String action, final String label) {
        return new TrackingEvent() {
            @Override
            public void send() {
                Context context = AppConfig.getInstance().getContext();
                if (context instanceof AnalyticsApplication) {
                    ((AnalyticsApplication) context).sendEventWithTag(screenName, category, action, label, activity);
                }
            }
        };
    }
}
