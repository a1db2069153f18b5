package melnevex.libv3.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import androidx.fragment.app.Fragment;

import melnevex.StartSupport;
import melnevex.lib.v3.shop.BuyWebMaineView;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The FAQ page and the web checkout page, started with the intents their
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

    /**
     * The support entry's report screen, filled in by a member and sent; stubs/server keeps
     * the report and its answer is shown.
     */
    @Test
    public void aMemberReportsAProblemAndReadsTheAnswer() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        tabs.onNameSelected(tabs.getString(R.string.menu_99036_name));
        ActivityController<HelpShiftActivity> screen = Robolectric.buildActivity(HelpShiftActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
        HelpShiftActivity help = screen.get();

        // an empty form is not sent: its empty fields ask to be filled
        help.findViewById(R.id.submitButton).performClick();
        assertEquals(help.getString(R.string.requiredField), ((TextView) help.findViewById(R.id.subjectText)).getHint().toString());
        ((EditText) help.findViewById(R.id.subjectField)).setText("Cannot open a book");
        ((EditText) help.findViewById(R.id.emailField)).setText(reader.email);
        ((EditText) help.findViewById(R.id.phoneField)).setText("0812345678");
        ((EditText) help.findViewById(R.id.nameField)).setText(reader.displayName);
        ((EditText) help.findViewById(R.id.messageField)).setText("The River Lantern stops at page 3.");
        help.findViewById(R.id.submitButton).performClick();
        help.getSupportFragmentManager().executePendingTransactions();
        ReportFormFragment form = (ReportFormFragment) help.getSupportFragmentManager().findFragmentByTag(ReportFormFragment.class.getName());
        int sent = data.reports.size();
        form.getView().findViewById(R.id.submit_button).performClick();
        StartSupport.settle(help, 5000);

        assertEquals(sent + 1, data.reports.size());
        Map<String, Object> report = data.reports.get(sent);
        assertEquals(reader.email, report.get("contactEmail"));
        assertEquals(reader.displayName, report.get("contactName"));
        assertEquals("Cannot open a book", report.get("subject"));
        assertEquals("The River Lantern stops at page 3.", report.get("body"));
        form.getChildFragmentManager().executePendingTransactions();
        ReportDetailFragment answer = (ReportDetailFragment) form.getChildFragmentManager().findFragmentByTag(ReportDetailFragment.class.getName());
        assertTrue(StartSupport.visibleTexts(answer.getView()).toString(), StartSupport.visibleTexts(answer.getView())
                .contains("Your report #" + (sent + 1) + " was received; we reply to " + reader.email + "."));

        // a second report, the app put in the background before its answer: back in front, the answer shows
        form.getView().findViewById(R.id.submit_button).performClick();
        for (int i = 0; i < 500 && data.reports.size() == sent + 1; i++) {
            Thread.sleep(20);
        }
        screen.pause().stop();
        screen.restart().resume();
        StartSupport.settle(help, 5000);
        List<Fragment> answers = form.getChildFragmentManager().getFragments();
        assertTrue(StartSupport.visibleTexts(answers.get(answers.size() - 1).getView()).contains("Your report #" + (sent + 2)
                + " was received; we reply to " + reader.email + "."));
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
