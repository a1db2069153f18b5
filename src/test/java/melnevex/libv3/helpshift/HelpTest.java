package melnevex.libv3.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import melnevex.StartSupport;
import melnevex.lib.v3.shop.BuyWebMaineView;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The FAQ page (job 38) and the web checkout page (job 18), started with the intents their
 * callers build; nothing in the app starts the FAQ screen, so it is started by its class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class HelpTest {

    @Test
    public void faqScreenLoadsTheEnglishFaqAndItsToolbarClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PartSupport.bindServices(app);
        Activity faq = Robolectric.buildActivity(FaqWebViewActivity.class,
                new Intent(app, FaqWebViewActivity.class)).setup().get();

        WebView page = faq.findViewById(R.id.web_view);
        assertEquals("https://faq.support.example/app/en", shadowOf(page).getLastLoadedUrl());

        faq.findViewById(R.id.navigation_icon).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void webCheckoutOpensThePaymentPageOfThePurchaseOption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PartSupport.bindServices(app);
        String paymentUrl = StartSupport.server().serviceUrl("payment_center_service") + "checkout/B1001"
                + "?userId=1&url=http://payment-result.example/info.aspx";
        Intent intent = new Intent(app, BuyWebMaineView.class)
                .putExtra("key_callback_url", "http://payment-result.example/info.aspx")
                .putExtra("url", paymentUrl);

        Activity checkout = Robolectric.buildActivity(BuyWebMaineView.class, intent).setup().get();
        StartSupport.settle(checkout, 2000);

        WebView page = find(checkout.getWindow().getDecorView());
        assertEquals(paymentUrl, shadowOf(page).getLastLoadedUrl());
    }

    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
