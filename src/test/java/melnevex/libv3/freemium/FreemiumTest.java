package melnevex.libv3.freemium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.BuffetPackagesTest;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackagesFragment;
import melnevex.libv3.freemium.sort.FreemiumSortPageFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 21, the daily free (freemium) reading time of a signed-in member as stubs/server counts it
 * (DataSet's daily quota less what the user has read): the freemium tab's time bar, and a row's
 * "see more" page (FreemiumSortPageFragment) with the row's items and the same time bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FreemiumTest {

    private static Fragment freemiumTab(DataSet.User user) throws Exception {
        Activity tabs = UiSupport.startSignedIn(user);
        Fragment tab = PartSupport.openTab(tabs, R.string.str_nav_discover_tag, "");
        StartSupport.settle(tabs, 10000);
        return tab;
    }

    @After
    public void unlistFromPlayAndSignOut() {
        new BuffetPackagesTest().unlistFromPlayAndSignOut();
    }

    private static View first(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMemberWithFreeTimeLeftSeesItOnTheTabAndOnARowsSeeMorePage() throws Exception {
        DataSet data = StartSupport.server().getData();
        Fragment tab = freemiumTab(data.users.get(1));
        Activity tabs = tab.getActivity();
        String timeLeft = tabs.getString(R.string.time_left_prefix) + " 01:00:00 " + tabs.getString(R.string.time_left_suffix);
        assertTrue(StartSupport.visibleTexts(tab.getView()).contains(timeLeft));

        first(tab.getView(), R.id.seeMoreView).performClick();
        StartSupport.settle(tabs, 8000);
        Fragment page = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SEE_MORE");
        assertTrue(page instanceof FreemiumSortPageFragment);
        List<String> texts = PartSupport.dialogTexts(tabs);
        assertTrue(texts.toString(), texts.contains(timeLeft));
        for (DataSet.Item book : data.itemsOfType(DataSet.BOOK)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }
    }

    @Test
    public void aMemberWhoHasReadTheDailyTimeIsShownTimeUpAndTheBuyButtonOpensThePackages() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User tester = data.users.get(2);
        assertEquals(data.freemiumDailySeconds, (long) data.freemiumSecondsRead.get(tester.id));
        BuffetPackagesTest.listOnPlay(data);
        Fragment tab = freemiumTab(tester);

        List<String> texts = StartSupport.visibleTexts(tab.getView());
        assertTrue(texts.toString(), texts.contains(tab.getString(R.string.time_up)));
        assertFalse(texts.toString(), texts.toString().contains(tab.getString(R.string.time_left_prefix)));

        // no one-day promotion is on sale, so the banner's buy button opens the package screen
        Activity tabs = tab.getActivity();
        first(tab.getView(), R.id.buy_package_layout).performClick();
        StartSupport.settle(tabs, 8000);
        Fragment shown = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");
        assertTrue(String.valueOf(shown), shown instanceof BuyBuffetPackagesFragment);
        texts = StartSupport.visibleTexts(shown.getView().findViewById(R.id.recycler_view));
        assertTrue(texts.toString(), texts.contains(tab.getString(R.string.premiumPackageLabel)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("199", "1,990")));
        assertTrue(tester.playPurchases.isEmpty());
    }
}
