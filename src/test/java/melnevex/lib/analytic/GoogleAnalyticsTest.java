package melnevex.lib.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Google Analytics 8.4.0 on its own (relocated) play-services-basement 8.4.0, through the app's own
 * tracker: its hits go to Google Analytics' host, which stubs/server answers through its
 * fixed-hosts proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class GoogleAnalyticsTest {

    private static View withText(View view, String text) {
        if (view.isShown() && view.isClickable() && StartSupport.visibleTexts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, String> hit(List<Map<String, String>> hits, String key, String value) {
        synchronized (hits) {
            for (Map<String, String> hit : hits) {
                if (value.equals(hit.get(key))) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * The app started from the launcher: the screen views of the store (a page of its tab strip)
     * and the library (bottom bar Library) and the install referrer's campaign reach the analytics
     * host on the app's property.
     */
    @Test
    public void screenViewsOfTheStoreAndLibraryAndTheInstallCampaignReachTheAnalyticsHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the install grants
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        List<Map<String, String>> hits = StartSupport.server().getData().gaHits;
        StartSupport.bindServices(app);
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 3000);

        // the store's pages: the user turns to its top charts
        withText(tabs.findViewById(R.id.tab_strip), tabs.getString(R.string.tab_top_charts)).performClick();
        StartSupport.settle(tabs, 2500);
        withText(tabs.findViewById(R.id.bottom_bar), "Library").performClick();
        StartSupport.settle(tabs, 2500);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Dautumn%2520reads"));
        shadowOf(Looper.getMainLooper()).idle();
        GoogleAnalytics.getInstance(app).dispatchLocalHits();
        // in the whole suite the analytics thread may store the campaign's hit after that dispatch
        for (long end = System.currentTimeMillis() + 8000; hit(hits, "cs", "newsletter") == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            GoogleAnalytics.getInstance(app).dispatchLocalHits();
        }

        // the store's page is its screen view's dimension 15; other "shop" views may come first
        Map<String, String> store = hit(hits, "cd15", "top-charts");
        assertNotNull(String.valueOf(hits), store);
        assertEquals("shop", store.get("cd"));
        Map<String, String> library = hit(hits, "cd", "library");
        assertNotNull(String.valueOf(hits), library);
        assertEquals("screenview", library.get("t"));
        Map<String, String> campaign = hit(hits, "cs", "newsletter");
        assertNotNull(String.valueOf(hits), campaign);
        assertEquals("email", campaign.get("cm"));
        assertEquals("autumn reads", campaign.get("cn"));
        List<String> properties = new ArrayList<>();
        synchronized (hits) {
            for (Map<String, String> hit : hits) {
                properties.add(hit.get("tid"));
            }
        }
        assertTrue(properties.toString(), properties.stream().allMatch(app.getString(R.string.ga_tracking_id)::equals));
    }
}
