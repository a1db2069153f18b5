package melnevex.libv3.freemium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import melnevex.libv3.freemium.detail.FreemiumDetailFragment;
import melnevex.libv3.purchase.PurchaseTest;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeUpDialog;
import melnevex.libv3.ui.reader.FreemiumViewerMainView;
import melnevex.libv3.freemium.sort.FreemiumSortPageFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily free (freemium) reading time of a signed-in member as stubs/server counts it
 * (DataSet's daily quota less what the user has read): the freemium tab's time bar, and a row's
 * "see more" page (FreemiumSortPageFragment) with the row's items and the same time bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FreemiumTest {

    /** The side menu's free-reading entry: the free tab. */
    public static Fragment freemiumTab(Activity tabs) throws Exception {
        tabs.findViewById(R.id.navigation_icon).performClick();
        StartSupport.settle(tabs, 500);
        tabs.findViewById(R.id.left_drawer).findViewById(R.id.free_content_holder).performClick();
        StartSupport.settle(tabs, 10000);
        return ((androidx.fragment.app.FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(tabs.getString(R.string.str_nav_discover_tag));
    }

    private static Fragment freemiumTab(DataSet.User user) throws Exception {
        return freemiumTab(UiSupport.startSignedIn(user));
    }

    @After
    public void unlistFromPlayAndSignOut() {
        StartSupport.server().getData().freemiumStartedAt.clear();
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
    public void borrowingAFreemiumMagazineFromItsDetailOpensItsReader() throws Exception {
        Activity signedIn = freemiumTab(StartSupport.server().getData().users.get(1)).getActivity();
        Activity tabs = PartSupport.startWithLink(signedIn.getApplication(), "melnevex://shop/magazine?id=M2002");
        StartSupport.settle(tabs, 8000);
        // the user allows the storage the reader asks for
        org.robolectric.Shadows.shadowOf(signedIn.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        View bar = null;
        for (Fragment dialog : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            bar = dialog.getView() == null || bar != null ? bar : first(dialog.getView(), R.id.bottomBar);
        }
        bar.performClick();
        StartSupport.settle(tabs, 3000);
        // the data-usage notice of a borrow, read and closed
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        StartSupport.settle(tabs, 8000);

        android.app.Dialog opening = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(opening instanceof melnevex.libv3.ui.base.dialog.LoadingDialog);
        assertTrue(StartSupport.visibleTexts(opening.getWindow().getDecorView())
                .contains(melnevex.libv3.ui.base.dialog.LoadingDialog.OPENING_MESSAGE));
    }

    /**
     * Offline, the no-internet dialog that a tap's network check (LibraryUtils.ensureOnline) shows
     * keeps its text when the system restores it in a new process.
     */
    @Test
    public void theNoInternetDialogKeepsItsTextAfterARestore() throws Exception {
        FragmentActivity tabs = UiSupport.start();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) tabs.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(melnevex.libv3.utilities.LibraryUtils.ensureOnline(tabs));
        StartSupport.settle(tabs, 1000);
        Activity again = PartSupport.restore(tabs);
        StartSupport.settle(again, 1000);
        assertTrue(PartSupport.dialogTexts(again).toString(), PartSupport.dialogTexts(again).contains(tabs.getString(R.string.internet_dialog_text)));
    }

    /** The sign-in dialog of a member with no package keeps its text after a restore. */
    @Test
    public void theNoPackageDialogKeepsItsTextAfterARestore() throws Exception {
        FragmentActivity tabs = UiSupport.start();
        new melnevex.libv3.ui.dialog.freemium_dialog.FreemiumHaveNoPackageDialogFragment.Builder().create().showDialog(tabs.getSupportFragmentManager());
        StartSupport.settle(tabs, 1000);
        Activity again = PartSupport.restore(tabs);
        StartSupport.settle(again, 1000);
        assertTrue(PartSupport.dialogTexts(again).toString(), PartSupport.dialogTexts(again).contains(tabs.getString(R.string.freemium_no_package_negative)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aMemberBorrowsAMagazineOfTheTabAndReadsItUntilTheTimeIsUp() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        // the member has 90 seconds of today's free reading left (the server's count), time for the borrow on a busy machine
        data.freemiumSecondsRead.put(reader.id, data.freemiumDailySeconds - 90);
        long signIn = System.currentTimeMillis();
        melnevex.libv3.ui.base.FragmentTabs tabs = UiSupport.startSignedIn(reader);
        Fragment tab = freemiumTab(tabs);
        // the magazines' row swiped to its end, where this one is
        melnevex.libv3.discover.DiscoverTest.swipeRowsToTheirEnd(tab.getView());
        StartSupport.settle(tabs, 2000);
        assertTrue(PurchaseTest.tapText(tab.getView(), data.items.get("M2001").title));
        StartSupport.settle(tabs, 8000);
        // the user allows the storage the reader asks for, and reads the borrow's data-usage notice
        org.robolectric.Shadows.shadowOf(tabs.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        first(PurchaseTest.find(tabs, FreemiumDetailFragment.class).getView(), R.id.bottomBar).performClick();
        StartSupport.settle(tabs, 3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        StartSupport.settle(tabs, 8000);

        Intent borrowed = org.robolectric.Shadows.shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(FreemiumViewerMainView.class.getName(), borrowed.getComponent().getClassName());
        Activity viewer = org.robolectric.Robolectric.buildActivity(FreemiumViewerMainView.class, borrowed).setup().get();
        // the member reads on: the time is up when the 90 seconds are read (the app counts them from sign-in, as the server does)
        for (long end = signIn + 120000; System.currentTimeMillis() < end
                && !(ShadowDialog.getLatestDialog() instanceof FreemiumTimeUpDialog); ) {
            StartSupport.settle(viewer, 1000);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof FreemiumTimeUpDialog);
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
