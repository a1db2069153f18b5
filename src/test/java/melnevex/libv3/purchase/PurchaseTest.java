package melnevex.libv3.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.BuffetPackagesTest;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.purchase.flow.ViewPriceDialog;
import melnevex.libv3.purchase.options.PurchaseOptionsDialog;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.library.AllMyLibraryFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchase options and the purchase of an item, from the item's detail dialog
 * opened by a shop link: the options dialog's single-issue row opens the price list, whose Google
 * Play row buys through BuyActivity (Play billing is stubs/server's stand-in, which answers unpaid
 * unless the test sets the product paid) and whose card row pays on the web checkout (stubs/server's
 * stand-in page, unpaid unless the test sets the item paid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PurchaseTest {

    private static final String BOOK = "B1001";
    private static final String SKU = "com.melnevex.ookbeeapp.b1001";
    private static final String OTHER_SKU = "com.melnevex.ookbeeapp.b1004";

    @After
    public void unlistFromPlayAndSignOut() {
        for (String sku : new String[]{SKU, OTHER_SKU}) {
            StartSupport.billing.removeProduct(sku);
            StartSupport.billing.setPaid(RuntimeEnvironment.getApplication().getPackageName(), sku, false);
        }
        StartSupport.server().getData().users.get(1).library.remove(BOOK);
        StartSupport.server().getData().setPaid(1, BOOK, false);
        StartSupport.server().getData().setPaid(1, "full.1m", false);
        StartSupport.server().getData().users.get(1).playPurchases.clear();
        new BuffetPackagesTest().unlistFromPlayAndSignOut();
    }

    @Test
    public void guestTappingReadOnAPaidBookIsAskedToSignInAndNothingIsBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=" + BOOK);
        StartSupport.settle(tabs, 8000);
        HeaderDetailFragment header = find(tabs, HeaderDetailFragment.class);

        header.getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 3000);

        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(StartSupport.server().getData().isPaid(1, BOOK));
    }

    @Test
    public void aPlayPurchaseIsCancelledByPlayUnpaid() throws Exception {
        Intent buy = tapPriceRow(openPriceList(), "159.00 THB");
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(SKU, buy.getStringExtra(BuyActivity.EXTRA_SKU));

        Activity billing = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        StartSupport.settle(billing, 3000);

        assertTrue(billing.isFinishing());
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        assertFalse(reader.library.contains(BOOK));
        assertFalse(reader.playPurchases.contains(SKU));
    }

    @Test
    public void aPlayPurchaseMadeIsRedeemedWithTheServerConsumedAndInTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent buy = tapPriceRow(openPriceList(), "159.00 THB");
        StartSupport.billing.setPaid(app.getPackageName(), SKU, true);

        Activity billing = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        StartSupport.settle(billing, 4000);

        assertTrue(billing.isFinishing());
        assertEquals("Set Consumable success.", ShadowToast.getTextOfLatestToast());
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        assertTrue(reader.library.contains(BOOK));
        assertTrue(reader.playPurchases.contains(SKU));
        assertTrue(StartSupport.billing.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        // the purchase's steps are kept in the purchase log and uploaded to its fixed host
        assertFalse(OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo().isEmpty());
        assertTrue(StartSupport.server().getData().purchaseLogs.toString(), StartSupport.server().getData().purchaseLogs.stream()
                .anyMatch(log -> "1".equals(log.get("userId")) && "RESPONSE_REDEEM is success".equals(log.get("message"))));
    }

    @Test
    public void aCardPaymentPaidOnTheWebCheckoutPutsTheBookInTheLibrary() throws Exception {
        Activity tabs = openPriceList();
        StartSupport.server().getData().setPaid(1, BOOK, true);
        Intent web = tapPriceRow(tabs, "159 THB");
        assertEquals(BuyWebMainView.class.getName(), web.getComponent().getClassName());

        String result = checkout(tabs, web);

        assertTrue(result, result.contains("result=success"));
        assertTrue(StartSupport.server().getData().users.get(1).library.contains(BOOK));
        assertEquals("Paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackagePaidOnTheWebCheckoutIsTheUsersWhoCannotBuyAnotherOne() throws Exception {
        DataSet data = StartSupport.server().getData();
        BuffetPackagesTest.listOnPlay(data);
        data.setPaid(1, "full.1m", true);
        Activity tabs = openOptions();

        Intent web = payByCard(tabs);
        assertEquals(BuyWebMainView.class.getName(), web.getComponent().getClassName());
        String result = checkout(tabs, web);

        assertTrue(result, result.contains("result=success"));
        assertTrue(data.users.get(1).playPurchases.contains(DataSet.BUFFET_PLAY_PREFIX + "full.1m"));
        // the server refuses a second package: its message, and no payment page
        assertNull(payByCard(openDetailOptions()));
        List<String> texts = StartSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("You already have the package full.1m."));
    }

    @Test
    public void aBookOfTheStoreOffersItsBuyWhoseOptionsAndPriceRowsSayWhatTheyAre() throws Exception {
        DataSet.Item book = StartSupport.server().getData().items.get("B1004");
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        View buy = openFromStore(tabs, book.title).getView().findViewById(R.id.x3);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        assertEquals(java.util.Arrays.asList(tabs.getString(R.string.buy)), StartSupport.visibleTexts(buy));

        buy.performClick();
        StartSupport.settle(tabs, 5000);
        View single = find(tabs, PurchaseOptionsDialog.class).getDialog().findViewById(R.id.layout_alacarte);
        assertTrue(single.getHeight() > 0);
        assertEquals(java.util.Arrays.asList(tabs.getString(R.string.buy_single_issue), "129 THB"), StartSupport.visibleTexts(single));
        single.performClick();
        StartSupport.settle(tabs, 5000);
        List<String> rows = StartSupport.visibleTexts(find(tabs, ViewPriceDialog.class).getDialog().findViewById(R.id.rv_price));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("129 THB", "Credit card: " + book.title, "Google Play: " + book.title)));
    }

    @Test
    public void aPlayPurchaseReachesTheLibraryTabAndTheDetailNoLongerOffersTheBuy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataSet.Item book = StartSupport.server().getData().items.get("B1004");
        StartSupport.billing.addProduct(OTHER_SKU, 129.0, "THB");
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(2));
        HeaderDetailFragment detail = openFromStore(tabs, book.title);
        detail.getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 5000);
        find(tabs, PurchaseOptionsDialog.class).getDialog().findViewById(R.id.layout_alacarte).performClick();
        StartSupport.settle(tabs, 5000);
        shadowOf(app).clearNextStartedActivities();
        Intent buy = tapPriceRow(tabs, "129.00 THB");
        // the user pays in Google Play's own screen
        StartSupport.billing.setPaid(app.getPackageName(), OTHER_SKU, true);

        runOver(tabs, buy);

        assertFalse(detail.getView().findViewById(R.id.x3).isEnabled());
        assertTrue(libraryTab(tabs).contains(book.title));
    }

    @Test
    public void aCardPaymentReachesTheLibraryTab() throws Exception {
        DataSet.Item book = StartSupport.server().getData().items.get("B1001");
        StartSupport.server().getData().setPaid(1, book.code, true);
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        assertFalse(libraryTab(tabs).contains(book.title));
        openFromStore(tabs, book.title).getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 5000);
        find(tabs, PurchaseOptionsDialog.class).getDialog().findViewById(R.id.layout_alacarte).performClick();
        StartSupport.settle(tabs, 5000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        runOver(tabs, tapPriceRow(tabs, "159 THB"));

        assertTrue(libraryTab(tabs).contains(book.title));
    }

    @Test
    public void theDiscountCartOpensEmptyWithItsCheckoutButton() throws Exception {
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));

        tabs.onIndexSelected(912);
        StartSupport.settle(tabs, 3000);

        DiscountCartDialog cart = find(tabs, DiscountCartDialog.class);
        assertEquals(0, ((ListView) cart.getDialog().findViewById(R.id.cart_list)).getAdapter().getCount());
        assertTrue(StartSupport.visibleTexts(cart.getDialog().getWindow().getDecorView()).contains(tabs.getString(R.string.checkout)));
    }

    /** Taps the shown view with the text, or the nearest of its parents that takes a tap. */
    public static boolean tapText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The bottom bar's Store tab, then the book's row on the store's pages: the book's detail. */
    public static HeaderDetailFragment openFromStore(FragmentTabs tabs, String title) throws Exception {
        assertTrue(tapText(tabs.findViewById(R.id.bottom_bar), "Store"));
        StartSupport.settle(tabs, 5000);
        assertTrue(tapText(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag)).getView(), title));
        StartSupport.settle(tabs, 8000);
        // the detail opened last, over any opened before
        List<Fragment> shown = tabs.getSupportFragmentManager().getFragments();
        return find(shown.get(shown.size() - 1), HeaderDetailFragment.class);
    }

    /** The bottom bar's Library tab: the texts of the shelf it shows. */
    public static List<String> libraryTab(FragmentTabs tabs) throws Exception {
        assertTrue(tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        StartSupport.settle(tabs, 5000);
        return StartSupport.visibleTexts(find(tabs, AllMyLibraryFragment.class).getView());
    }

    /**
     * Runs a screen the main screen started, as the system does: the main screen pauses while it
     * runs; once it finishes, the main screen resumes, gets its result, and the screen goes. A web
     * checkout's page sends its browser on to the callback url the payment service answers with.
     */
    public static void runOver(Activity tabs, Intent intent) throws Exception {
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(tabs);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (screen.get() instanceof BuyWebMainView) {
            WebView view = screen.get().findViewById(R.id.web_view);
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            shadowOf(view).getWebViewClient().onPageStarted(view, connection.getHeaderField("Location"), null);
        }
        for (long end = System.currentTimeMillis() + 8000; !screen.get().isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue(screen.get().isFinishing());
        screen.pause();
        system.callActivityOnResume(tabs);
        shadowOf(tabs).receiveResult(intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.stop().destroy();
        StartSupport.settle(tabs, 5000);
    }

    /** The options dialog's monthly package row, paid by credit card: the screen it starts. */
    private static Intent payByCard(Activity tabs) throws Exception {
        find(tabs, PurchaseOptionsDialog.class).getDialog().findViewById(R.id.layout_monthly).performClick();
        StartSupport.settle(tabs, 1000);
        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.payment_list);
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            if (((NewPurchasableItemInfo) channels.getAdapter().getItem(i)).getPaymentName().equals("CreditCard")) {
                channels.performItemClick(channels.getAdapter().getView(i, null, channels), i, i);
            }
        }
        StartSupport.settle(tabs, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        StartSupport.settle(tabs, 4000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the web checkout as its browser does: the page's answer (stubs/server's redirect to the
     * callback url) is the page the web view starts next; the screen's result goes back to the
     * screen that asked. Returns the callback url.
     */
    public static String checkout(Activity opener, Intent web) throws Exception {
        Activity page = Robolectric.buildActivity(BuyWebMainView.class, web).setup().get();
        WebView view = page.findViewById(R.id.web_view);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        shadowOf(view).getWebViewClient().onPageStarted(view, callback, null);
        assertTrue(page.isFinishing());
        shadowOf(opener).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StartSupport.settle(opener, 3000);
        return callback;
    }

    /** Signs in, opens the paid book's detail by a shop link and taps buy: the options dialog. */
    private static Activity openOptions() throws Exception {
        StartSupport.billing.addProduct(SKU, 159.0, "THB");
        UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        return openDetailOptions();
    }

    /** Opens the paid book's detail by a shop link and taps buy: the options dialog. */
    private static Activity openDetailOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=" + BOOK);
        StartSupport.settle(tabs, 8000);
        find(tabs, HeaderDetailFragment.class).getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 5000);
        shadowOf(app).clearNextStartedActivities();
        return tabs;
    }

    /** The options dialog's single-issue row: the price list the item's purchase options give. */
    private static Activity openPriceList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = openOptions();
        PurchaseOptionsDialog options = find(tabs, PurchaseOptionsDialog.class);
        List<String> texts = StartSupport.visibleTexts(options.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.buy_single_issue)));
        assertTrue(texts.toString(), texts.contains("159 THB"));
        options.getDialog().findViewById(R.id.layout_alacarte).performClick();
        StartSupport.settle(tabs, 5000);
        shadowOf(app).clearNextStartedActivities();
        return tabs;
    }

    /** Taps the price list's row showing the price; returns the screen it starts. */
    private static Intent tapPriceRow(Activity tabs, String price) throws Exception {
        ViewPriceDialog prices = find(tabs, ViewPriceDialog.class);
        RecyclerView rows = prices.getDialog().findViewById(R.id.rv_price);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (StartSupport.visibleTexts(row).contains(price)) {
                row.performClick();
                StartSupport.settle(tabs, 4000);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no price row " + price + " in " + StartSupport.visibleTexts(rows));
    }

    public static <T> T find(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            T found = find(fragment, type);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T> T find(Fragment fragment, Class<T> type) {
        if (type.isInstance(fragment) && !(fragment instanceof DialogFragment && ((DialogFragment) fragment).getShowsDialog()
                && ((DialogFragment) fragment).getDialog() == null)) {
            return type.cast(fragment);
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
