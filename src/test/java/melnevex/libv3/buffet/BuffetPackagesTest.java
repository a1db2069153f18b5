package melnevex.libv3.buffet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackagesFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 20, the buffet package screen (BuyBuffetPackagesFragment). Its openers (the purchase
 * options' "see all packages", the price dialog's buffet row, the guide's last page, the side
 * menu's membership line) all call the tab host's openDetail("", ""); the test makes that call
 * for a signed-in member, as they do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BuffetPackagesTest {

    @Test
    public void seeAllPackagesShowsTheBuffetPackageScreenToAMemberAndBuysNothing() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        Activity tabs = PartSupport.startSignedIn(RuntimeEnvironment.getApplication(), reader);

        SettingManager.getInstance().getListener().openDetail("", "");
        StartSupport.settle(tabs, 3000);

        Fragment shown = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("SETTING_PAGE_TAG");
        assertTrue(String.valueOf(shown), shown instanceof BuyBuffetPackagesFragment);
        assertTrue(((BuyBuffetPackagesFragment) shown).getDialog().isShowing());
        View banner = shown.getView().findViewById(R.id.banner_view);
        assertTrue(banner.isShown());
        assertTrue(reader.playPurchases.isEmpty());
    }
}
