package melnevex.libv3.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.detail.dialog.BookDetailDialog;
import melnevex.libv3.detail.dialog.freemium.FreemiumBookDetailDialog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TopChartFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Links with the app's scheme, given to the launcher as a VIEW intent: Splashscreen passes
 * them to FragmentTabs, whose DeepLinkHandler opens the screen of the link's host and path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class DeepLinkTest {

    private static List<String> open(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, url);
        assertEquals(FragmentTabs.class, tabs.getClass());
        StartSupport.settle(tabs, 8000);
        return PartSupport.dialogTexts(tabs);
    }

    @Test
    public void shopBookLinkOpensTheBookDetailWithTheServersDataAndRelatedBooks() throws Exception {
        DataSet.Item book = StartSupport.server().getData().items.get("B1001");
        List<String> related = new java.util.ArrayList<>();
        for (DataSet.Item other : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            if (other != book && other.category.equals(book.category)) {
                related.add(other.title);
            }
        }
        Activity tabs = PartSupport.startWithLink(RuntimeEnvironment.getApplication(), "melnevex://shop/book?id=" + book.code);
        List<String> dialog = List.of();
        // the related row comes with an answer of its own, later on a busy machine: the user waits for it
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !dialog.containsAll(related); ) {
            StartSupport.settle(tabs, 4000);
            dialog = PartSupport.dialogTexts(tabs);
        }
        assertTrue(dialog.toString(), dialog.contains(book.title));
        assertTrue(dialog.toString(), dialog.contains(book.author));
        assertTrue(dialog.toString(), dialog.contains(book.publisher));
        assertTrue("related " + related + " in " + dialog, dialog.containsAll(related));
    }

    @Test
    public void guestGetsTheFreemiumVariantOfTheDetailDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=B1002");
        StartSupport.settle(tabs, 8000);
        boolean freemium = false;
        for (androidx.fragment.app.Fragment fragment
                : ((androidx.fragment.app.FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            freemium |= fragment instanceof FreemiumBookDetailDialog;
            assertFalse(fragment instanceof BookDetailDialog);
        }
        assertTrue(freemium);
    }

    @Test
    public void shopAudioLinkOpensTheAudiobookDetail() throws Exception {
        DataSet.Item audio = StartSupport.server().getData().items.get("3002");
        List<String> dialog = open("melnevex://shop/audio?id=" + audio.code);
        assertTrue(dialog.toString(), dialog.contains(audio.title));
    }

    @Test
    public void shopMagazineLinkOpensTheLatestIssueOfTheMagazine() throws Exception {
        DataSet.Item magazine = StartSupport.server().getData().items.get("M2001");
        List<String> dialog = open("melnevex://shop/magazine?id=" + magazine.code);
        assertTrue(dialog.toString(), dialog.contains(magazine.title));
    }

    @Test
    public void shopLinkToAnItemTheServerDoesNotKnowOpensNoDetail() throws Exception {
        List<String> dialog = open("melnevex://shop/book?id=NOSUCH");
        assertTrue(dialog.toString(), dialog.isEmpty());
    }

    /** Once the screen of a link's detail is closed, text on the shared bus no longer reaches that detail's dialog. */
    @Test
    public void aClosedScreensDetailDialogTakesNoMoreBusText() throws Exception {
        Activity tabs = PartSupport.startWithLink(RuntimeEnvironment.getApplication(), "melnevex://shop/book?id=B1002");
        StartSupport.settle(tabs, 8000);
        java.lang.reflect.Field titleView = melnevex.lib.ui.dialog.BaseDialog2.class.getDeclaredField("titleView");
        titleView.setAccessible(true);
        android.widget.TextView title = null;
        for (androidx.fragment.app.Fragment fragment : ((FragmentTabs) tabs).getSupportFragmentManager().getFragments()) {
            title = fragment instanceof FreemiumBookDetailDialog ? (android.widget.TextView) titleView.get(fragment) : title;
        }
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(tabs);
        system.callActivityOnStop(tabs);
        system.callActivityOnDestroy(tabs);
        SharedInstanceHolder.getInstance().post("stale");
        assertFalse("stale".contentEquals(title.getText()));
    }

    /** A link naming a tab (here topcharts/) reaches FragmentTabs as DeepLinkHandler's listener. */
    @Test
    public void topChartsLinkOpensTheTopChartTab() throws Exception {
        Activity tabs = PartSupport.startWithLink(RuntimeEnvironment.getApplication(), "melnevex://topcharts/book");
        StartSupport.settle(tabs, 8000);
        androidx.fragment.app.Fragment top = ((FragmentTabs) tabs).getSupportFragmentManager()
                .findFragmentByTag(tabs.getString(R.string.str_nav_topchart_tag));
        assertTrue(String.valueOf(top), top instanceof TopChartFragment && top.isVisible());
    }

    /** A share link (u/s/{n}) offers its promotion for sharing, and "Later" closes the offer. */
    @Test
    public void shareLinkOffersItsPromotionForSharing() throws Exception {
        DataSet.Item first = StartSupport.server().getData().items.values().iterator().next();
        Activity tabs = PartSupport.startWithLink(RuntimeEnvironment.getApplication(), "melnevex://u/s/1");
        StartSupport.settle(tabs, 8000);
        List<String> dialog = PartSupport.dialogTexts(tabs);
        assertTrue(dialog.toString(), dialog.contains("Share and read: " + first.title));

        androidx.fragment.app.DialogFragment offer = (androidx.fragment.app.DialogFragment) ((FragmentTabs) tabs)
                .getSupportFragmentManager().findFragmentByTag(melnevex.libv3.ui.base.dialog.PromotionShareDialog.FRAGMENT_TAG);
        offer.getDialog().findViewById(R.id.promotion_later_button).performClick();
        StartSupport.settle(tabs, 1000);
        assertTrue(PartSupport.dialogTexts(tabs).isEmpty());
    }

    /** The offer of a share link comes back with its promotion when the system restores the screen (its process ended). */
    @Test
    public void theShareLinksOfferIsShownAgainWhenTheScreenIsRestored() throws Exception {
        DataSet.Item first = StartSupport.server().getData().items.values().iterator().next();
        Activity tabs = PartSupport.startWithLink(RuntimeEnvironment.getApplication(), "melnevex://u/s/1");
        StartSupport.settle(tabs, 8000);
        androidx.fragment.app.DialogFragment offer = (androidx.fragment.app.DialogFragment) ((FragmentTabs) PartSupport.restore(tabs))
                .getSupportFragmentManager().findFragmentByTag(melnevex.libv3.ui.base.dialog.PromotionShareDialog.FRAGMENT_TAG);
        List<String> texts = StartSupport.visibleTexts(offer.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Share and read: " + first.title));
    }

    /** The u/sp/{n} form of a share link, which the handler accepts beside u/s/, offers the same promotion. */
    @Test
    public void shareLinkOfTheSpFormOffersItsPromotionForSharing() throws Exception {
        DataSet.Item first = StartSupport.server().getData().items.values().iterator().next();
        List<String> dialog = open("melnevex://u/sp/1");
        assertTrue(dialog.toString(), dialog.contains("Share and read: " + first.title));
    }

    /** The redeem link (u/r/{code}) of a signed-in reader: the code's book joins the Library tab, once. */
    @Test
    public void redeemLinkPutsTheCodesBookInTheLibraryOnce() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = melnevex.libv3.ui.UiSupport.startSignedIn(reader);
        try {
            melnevex.libv3.ui.UiSupport.openLink(tabs, "melnevex://u/r/GIFT-B1002", R.string.str_nav_store_tag);
            StartSupport.settle(tabs, 5000);
            String shown = StartSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains(data.items.get("B1002").title + " is now in your library."));
            List<String> library = melnevex.libv3.purchase.PurchaseTest.libraryTab(tabs);
            assertTrue(library.toString(), library.contains(data.items.get("B1002").title));

            melnevex.libv3.ui.UiSupport.openLink(tabs, "melnevex://u/r/GIFT-B1002", R.string.str_nav_store_tag);
            StartSupport.settle(tabs, 5000);
            shown = StartSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains("This code has already been used."));
        } finally {
            reader.library.remove("B1002");
            data.redeemedCodes.clear();
        }
    }

    @Test
    public void webLinkGoesToTheBrowser() throws Exception {
        open("melnevex://www.example.com/news");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/news", browser.getDataString());
    }
}
