package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.older.PurchasePaymentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * BuyWebMainView, the web checkout, started for a signed-in user with the intent
 * PurchasePaymentManager builds for a shopping cart: the payment page loads, and the payment
 * service's redirect to the callback URL ends the checkout with its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BuyWebMainViewTest {

    private BuyWebMainView checkout(String pageUrl) throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(1));
        Intent intent = new Intent(tabs, BuyWebMainView.class);
        intent.putExtra("key_callback_url", PurchasePaymentManager.CART_RESULT_URL);
        intent.putExtra("url", pageUrl);
        intent.putExtra("type", PurchasePaymentManager.REGULAR_SHOPPING_CART_TYPE);
        return Robolectric.buildActivity(BuyWebMainView.class, intent).setup().get();
    }

    private static void redirect(Activity activity, String url) {
        WebView web = activity.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void thePaymentPageLoadsAndASuccessfulRedirectReturnsThePurchase() throws Exception {
        String page = StartSupport.server().serviceUrl("payment_center_service") + "checkout?inv=INV-7";
        BuyWebMainView activity = checkout(page);
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        redirect(activity, PurchasePaymentManager.CART_RESULT_URL + "?result=Success&message=Paid&inv=INV-7");

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(BuyWebMainView.RESULT_PURCHASE, false));
        assertEquals("Paid", shadow.getResultIntent().getStringExtra(BuyWebMainView.RESULT_PURCHASE_MESSAGE));
        assertEquals("INV-7", shadow.getResultIntent().getStringExtra(BuyWebMainView.KEY_INV));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedRedirectReturnsNoPurchaseWithTheServicesMessage() throws Exception {
        BuyWebMainView activity = checkout(StartSupport.server().serviceUrl("payment_center_service") + "checkout");

        redirect(activity, PurchasePaymentManager.CART_RESULT_URL + "?result=fail&message=Declined&inv=INV-8");

        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra(BuyWebMainView.RESULT_PURCHASE, true));
        assertEquals("Declined", result.getStringExtra(BuyWebMainView.RESULT_PURCHASE_MESSAGE));
        assertTrue(activity.isFinishing());
    }
}
