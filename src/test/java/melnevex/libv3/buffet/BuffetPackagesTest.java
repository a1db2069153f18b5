package melnevex.libv3.buffet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ui.EPUBActivity;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.purchase.options.PurchaseOptionsDialog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackagesFragment;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.BannerPromotionDialogFragment;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.OnedayPromotionDialogFragment;
import melnevex.libv3.purchase.PurchaseTest;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The buffet package screen (BuyBuffetPackagesFragment). Its openers (the purchase
 * options' "see all packages", the price dialog's buffet row, the guide's last page, the side
 * menu's membership line) all call the tab host's openDetail("", ""); the test makes that call
 * for a signed-in member whose free time is up, as they do. Its packages come from stubs/server
 * (payment prices, purchasable plans, Play products) and Google Play's price for each product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BuffetPackagesTest {

    @Test
    public void seeAllPackagesShowsTheServersPackagesWithPricesAndBuysNothing() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(2);
        listOnPlay(data);
        Activity tabs = UiSupport.startSignedIn(reader);

        SettingManager.getInstance().getListener().openDetail("", "");
        StartSupport.settle(tabs, 3000);

        Fragment shown = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");
        assertTrue(String.valueOf(shown), shown instanceof BuyBuffetPackagesFragment);
        assertTrue(((BuyBuffetPackagesFragment) shown).getDialog().isShowing());
        View banner = shown.getView().findViewById(R.id.banner_view);
        assertTrue(banner.isShown());
        List<String> texts = StartSupport.visibleTexts(shown.getView().findViewById(R.id.recycler_view));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.fullPackageLabel)));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.premiumPackageLabel)));
        assertFalse(texts.toString(), texts.contains(tabs.getString(R.string.disneyPackageLabel)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("129", "1,290", "199", "1,990", "THB")));
        assertTrue(reader.playPurchases.isEmpty());
    }

    @Test
    public void aPackagePaidOnTheWebCheckoutIsTheUsers() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        listOnPlay(data);
        data.setPaid(reader.id, "prem.1m", true);
        try {
            Activity tabs = UiSupport.startSignedIn(reader);
            SettingManager.getInstance().getListener().openDetail("", "");
            StartSupport.settle(tabs, 3000);
            BuyBuffetPackagesFragment shown = (BuyBuffetPackagesFragment) ((FragmentActivity) tabs)
                    .getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");

            // the premium package's monthly price, paid by credit card after the legal notice
            payByCard(tabs, shown, "199");
            PurchaseTest.checkout(tabs, shadowOf(tabs.getApplication()).getNextStartedActivity());
            StartSupport.settle(tabs, 3000);

            List<String> results = new java.util.ArrayList<>();
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                results.add(ShadowView.innerText(dialog.getWindow().getDecorView()));
            }
            assertTrue(results.toString(), results.contains("Purchase result Purchase success OK"));
            assertTrue(reader.playPurchases.contains(DataSet.BUFFET_PLAY_PREFIX + "prem.1m"));
        } finally {
            data.setPaid(reader.id, "prem.1m", false);
            reader.playPurchases.clear();
        }
    }

    @Test
    public void aLinkTappedInTheBannerIsTrackedWithoutTheUsersToken() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(2);
        listOnPlay(data);
        Activity tabs = UiSupport.startSignedIn(reader);
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        SettingManager.getInstance().getListener().openDetail("", "");
        StartSupport.settle(tabs, 3000);
        Fragment shown = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");
        android.webkit.WebView banner = shown.getView().findViewById(R.id.banner_view);

        String link = banner.getUrl() + "/full";
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(tabs).dispatchLocalHits();
        Map<String, String> hit = null;
        for (long end = System.currentTimeMillis() + 8000; hit == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            StartSupport.settle(tabs, 100);
            synchronized (data.gaHits) {
                for (Map<String, String> each : data.gaHits) {
                    if ("buy-package-banner".equals(each.get("ec"))) {
                        hit = each;
                    }
                }
            }
        }
        assertEquals(String.valueOf(data.gaHits), link, hit.get("el"));
    }

    /**
     * The banner's promotion dialog (what the banner view's purchase listener opens) shows the
     * banner's title, text and package with its Play price, and again once the system restores it
     * in a new process; the one-day offer's dialog is restored as well.
     */
    @Test
    public void thePromotionDialogsShowTheirOffers() throws Exception {
        DataSet data = StartSupport.server().getData();
        listOnPlay(data);
        Activity tabs = UiSupport.startSignedIn(data.users.get(2));
        SettingManager.getInstance().getListener().openDetail("", "");
        StartSupport.settle(tabs, 3000);
        BuyBuffetPackagesFragment packages = (BuyBuffetPackagesFragment) ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");
        // the promotion as the screen loads it from its promotions host, which stubs/server doesn't serve
        java.lang.reflect.Field promotion = BuyBuffetPackagesFragment.class.getDeclaredField("promotionInfo");
        promotion.setAccessible(true);
        promotion.set(packages, new com.google.gson.Gson().fromJson("{\"sku\":\"" + DataSet.BUFFET_PLAY_PREFIX + "prem.1m\",\"packageId\":\"prem.1m\","
                + "\"descriptions\":{\"mobile\":{\"productTitle\":\"Premium month\",\"productDescription\":\"Every magazine\"}}}",
                melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo.class));
        packages.onPurchaseCompleted();
        StartSupport.settle(tabs, 1000);
        List<String> banner = Arrays.asList("Premium month", "Every magazine", tabs.getString(R.string.package_name_premium), "199", "THB");
        List<String> texts = shownTexts(tabs, BannerPromotionDialogFragment.class);
        assertTrue(texts.toString(), texts.containsAll(banner));
        Activity again = melnevex.libv3.PartSupport.restore(tabs);
        StartSupport.settle(again, 1000);
        texts = shownTexts(again, BannerPromotionDialogFragment.class);
        assertTrue(texts.toString(), texts.containsAll(banner));

        // the one-day offer's dialog (the screen's one-day row), restored likewise
        ((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG").getView().findViewById(R.id.oneday_container).performClick();
        StartSupport.settle(again, 1000);
        Activity third = melnevex.libv3.PartSupport.restore(again);
        StartSupport.settle(third, 1000);
        texts = shownTexts(third, OnedayPromotionDialogFragment.class);
        assertTrue(texts.toString(), texts.contains(third.getString(R.string.oneday_promotion_title)));
    }

    /** The texts of the activity's dialog fragment of the type. */
    private static List<String> shownTexts(Activity shown, Class<?> type) {
        for (Fragment fragment : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return StartSupport.visibleTexts(((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        return java.util.Collections.emptyList();
    }

    /** Taps the package's price, picks the credit card and accepts the legal notice by its Subscribe. */
    private static void payByCard(Activity tabs, BuyBuffetPackagesFragment packages, String price) throws Exception {
        assertTrue(PurchaseTest.tapText(packages.getView().findViewById(R.id.recycler_view), price));
        StartSupport.settle(tabs, 1000);
        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.payment_list);
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            if (((NewPurchasableItemInfo) channels.getAdapter().getItem(i)).getPaymentName().equals("CreditCard")) {
                channels.performItemClick(null, i, i);
            }
        }
        StartSupport.settle(tabs, 1000);
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> words = StartSupport.visibleTexts(notice);
        assertTrue(words.toString(), words.containsAll(Arrays.asList(
                tabs.getString(R.string.account_privacy_policy), tabs.getString(R.string.terms_link_text), tabs.getString(R.string.ok))));
        assertTrue(PurchaseTest.tapText(notice, tabs.getString(R.string.subscribe)));
        StartSupport.settle(tabs, 3000);
    }

    @Test
    public void aPackagePaidOnTheWebCheckoutOpensTheStoresBooks() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        listOnPlay(data);
        data.setPaid(reader.id, "full.1y", true);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        PurchaseTest.openFromStore(tabs, data.items.get("B1004").title).getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 5000);
        PurchaseTest.find(tabs, PurchaseOptionsDialog.class).getDialog().findViewById(R.id.btn_all_packages).performClick();
        StartSupport.settle(tabs, 5000);
        BuyBuffetPackagesFragment packages = (BuyBuffetPackagesFragment) tabs.getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");

        // the full package's yearly price, paid by credit card after the legal notice
        payByCard(tabs, packages, "1,290");
        PurchaseTest.runOver(tabs, shadowOf(tabs.getApplication()).getNextStartedActivity());

        // another book of the store: no buy offered, and its read opens the book
        HeaderDetailFragment book = PurchaseTest.openFromStore(tabs, data.items.get("B1001").title);
        assertFalse(book.getView().findViewById(R.id.x3).isEnabled());
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        book.getParentFragment().getView().findViewById(R.id.bottomBar).performClick();
        StartSupport.settle(tabs, 8000);
        assertEquals(EPUBActivity.class.getName(), shadowOf(tabs.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Google Play lists each package period's product at the server's price, as the store set it up. */
    public static void listOnPlay(DataSet data) {
        for (Map.Entry<String, Double> period : data.buffetPrices.entrySet()) {
            StartSupport.billing.addProduct(DataSet.BUFFET_PLAY_PREFIX + period.getKey(), period.getValue(), "THB");
        }
    }

    /** The Play stand-in and the session outlive the test: its products are taken off, the user signs out. */
    @After
    public void unlistFromPlayAndSignOut() {
        for (String period : StartSupport.server().getData().buffetPrices.keySet()) {
            StartSupport.billing.removeProduct(DataSet.BUFFET_PLAY_PREFIX + period);
        }
        new melnevex.lib.v3.audio.player.PlaybackActivityTest().signOut();
    }
}
