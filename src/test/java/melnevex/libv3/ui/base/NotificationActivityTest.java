package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.tabs.TopChartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NotificationActivity opening a push payload the way the push SDK starts it: the JSON payload in
 * the "com.parse.Data" extra.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class NotificationActivityTest {

    private static Activity open(String payload) {
        StartSupport.bindServices(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("com.parse.Data", payload);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void anAppLinkOpensTheMainScreenOnTheLinkedScreen() throws Exception {
        Activity activity = open("{\"alert\":\"Top books\",\"link\":\"melnevex://topcharts/book\"}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        StartSupport.settle(tabs, 6000);
        androidx.fragment.app.Fragment top = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_topchart_tag));
        assertTrue(String.valueOf(top), top instanceof TopChartFragment && top.isVisible());
        // the link is read once
        assertNull(tabs.getSharedPreferences(NotificationActivity.prefsName, 0).getString("SCHEME_HISTORY", null));
    }

    @Test
    public void aWebLinkIsOpenedInTheBrowser() {
        Activity activity = open("{\"link\":\"https://www.example.com/promo\"}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://www.example.com/promo"), next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPayloadWithoutLinkOpensNothing() {
        Activity activity = open("{\"alert\":\"hello\"}");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
