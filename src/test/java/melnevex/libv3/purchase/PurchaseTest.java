package melnevex.libv3.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.purchase.flow.PurchaseFlow;
import melnevex.libv3.purchase.item.GooglePlayPriceItem;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.purchase.options.content.DetailContentInfo;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Purchase options and the Play purchase of an item (jobs 16 and 17), from the item's detail
 * dialog opened by a shop link; Play billing is stubs/server's stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PurchaseTest {

    private static final String BOOK = "B1001";

    @Test
    public void guestTappingReadOnAPaidBookIsAskedToSignInAndNothingIsBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=" + BOOK);
        StartSupport.settle(tabs, 8000);
        HeaderDetailFragment header = header(tabs);

        header.getView().findViewById(R.id.x3).performClick();
        StartSupport.settle(tabs, 3000);

        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(StartSupport.server().getData().isPaid(1, BOOK));
    }

    @Test
    public void playPurchaseOfTheServersOptionIsCancelledByPlayAndStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=" + BOOK);
        StartSupport.settle(tabs, 8000);
        HeaderDetailFragment header = header(tabs);
        Field detail = HeaderDetailFragment.class.getDeclaredField("issueData");
        detail.setAccessible(true);
        DetailContentInfo content = new DetailContentInfo((DetailItem) detail.get(header),
                ContentType.BOOK, false);

        List<PriceItem> options = new ArrayList<>();
        new PurchaseOptionsServiceManager.Builder(tabs, spice(tabs), content)
                .build().requestPurchaseOptions(options::addAll);
        StartSupport.settle(tabs, 3000);
        DataSet.Item book = StartSupport.server().getData().items.get(BOOK);
        GooglePlayPriceItem play = null;
        for (PriceItem option : options) {
            if (option instanceof GooglePlayPriceItem) {
                play = (GooglePlayPriceItem) option;
            }
        }
        assertNotNull("options: " + options, play);

        final boolean[] finished = new boolean[1];
        new PurchaseFlow(tabs, null, ContentType.BOOK.getIntValue(), content) {
            @Override public void onAlreadyPurchased() {
            }

            @Override public void onPurchaseFinished() {
                finished[0] = true;
            }

            @Override public void onLoginRequired() {
            }
        }.startPurchase(play, true);
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(play.getPurchaseCode(), buy.getStringExtra("sku_type"));

        Activity billing = Robolectric.buildActivity(InAppBillingActivity.class, buy).setup().get();
        StartSupport.settle(billing, 2000);
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertFalse(shadowOf(billing).getResultIntent().getBooleanExtra("purchase_result", true));
        assertTrue(finished[0]);
        assertFalse(StartSupport.server().getData().isPaid(1, book.code));
    }

    private static com.octo.android.robospice.SpiceManager spice(Activity tabs) throws Exception {
        Field field = tabs.getClass().getDeclaredField("spiceManager");
        field.setAccessible(true);
        return (com.octo.android.robospice.SpiceManager) field.get(tabs);
    }

    private static HeaderDetailFragment header(Activity tabs) {
        for (Fragment fragment : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                HeaderDetailFragment found = find(fragment);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no detail dialog");
    }

    private static HeaderDetailFragment find(Fragment fragment) {
        if (fragment instanceof HeaderDetailFragment) {
            return (HeaderDetailFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            HeaderDetailFragment found = find(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
