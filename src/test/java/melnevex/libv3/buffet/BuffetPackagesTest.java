package melnevex.libv3.buffet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackagesFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 20, the buffet package screen (BuyBuffetPackagesFragment). Its openers (the purchase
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
