package melnevex.lib.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import melnevex.StartSupport;
import melnevex.lib.AnalyticsApplication;
import melnevex.libv3.MelnevexApplication;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Google Analytics 8.4.0 on its own (relocated) play-services-basement 8.4.0, through the app's own tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class GoogleAnalyticsTest {

    /**
     * The app started from the launcher builds its app tracker (MelnevexApplication.getTracker) and
     * sends a screen view the way BaseAnalyticsFragment.sendScreenToTracker does.
     */
    @Test
    public void appTrackerSendsAScreenView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MelnevexApplication.KEY_GA_TRACKING_ID, "UA-1-1").commit();
        GoogleAnalytics.getInstance(app).setDryRun(true); // no hit leaves the test
        StartSupport.bindServices(app);
        Activity activity = StartSupport.startFromLauncher(app);
        assertTrue(activity instanceof FragmentTabs);

        Tracker tracker = ((AnalyticsApplication) app).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName("storage-usage");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        StartSupport.settle(activity, 3000);

        assertSame(tracker, ((AnalyticsApplication) app).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER));
        String sent = null;
        for (long end = System.currentTimeMillis() + 5000; sent == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Dry run enabled. Would have sent hit")) sent = item.msg;
            }
        }
        assertTrue(sent, sent != null && sent.contains("cd=storage-usage") && sent.contains("t=screenview")
                && sent.contains("tid=UA-1-1"));
    }
}
