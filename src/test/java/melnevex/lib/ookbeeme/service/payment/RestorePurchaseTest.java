package melnevex.lib.ookbeeme.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.SubscriptionRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Data side: a Play purchase the store still holds is re-verified with the payment center
 * as RestorePurchaseFragment does (verifyPurchase for one-time items, verifySubscription for
 * packages) and recorded for the user; a receipt that is not a completed purchase, or a
 * subscription receipt for another user, is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class RestorePurchaseTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static final String SKU = "com.melnevex.ookbeeapp.single.premium.1m";

    @Test
    public void aHeldPlayPurchaseIsVerifiedAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        StartSupport.billing.setPaid(app.getPackageName(), SKU, true);
        try {
            Bundle held = StartSupport.billing.getPurchases(3, app.getPackageName(), "inapp", null);
            String purchaseData = held.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
            String signature = held.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0);
            VendorPurchaseApi api = UserSessionManager.getInstance().getUserClient().getPurchaseApi();

            SubscriptionRequest verified = SpiceTestSupport.load(spice, api.verifyPurchase(purchaseData, signature, "inapp")).ok();
            assertTrue(verified.getMessage(), verified.isSuccess());
            assertTrue(StartSupport.server().getData().users.get(1).playPurchases.contains(SKU));

            assertTrue(SpiceTestSupport.load(spice, api.verifySubscription(info.getUserIdText(), purchaseData, signature)).ok().isSuccess());
            assertEquals(403, SpiceTestSupport.load(spice, api.verifySubscription("2", purchaseData, signature)).error.getCode());
        } finally {
            StartSupport.billing.setPaid(app.getPackageName(), SKU, false);
            StartSupport.server().getData().users.get(1).playPurchases.clear();
        }
    }

    @Test
    public void aReceiptThatIsNotACompletedPurchaseIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        VendorPurchaseApi api = UserSessionManager.getInstance().getUserClient().getPurchaseApi();

        SubscriptionRequest refused = SpiceTestSupport.load(spice, api.verifyPurchase(
                "{\"productId\":\"" + SKU + "\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "", "inapp")).ok();

        assertFalse(refused.isSuccess());
        assertTrue(StartSupport.server().getData().users.get(1).playPurchases.isEmpty());
    }
}
