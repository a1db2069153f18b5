package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import app.base.core.R;

import com.ixvavel.gapp.LaneSupport;

import melnevex.StartSupport;
import melnevex.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The web screen as AppUtils and the settings open it (a "url" extra). A store page's
 * "lane://code/CODE" link is the purchase: its code is looked up and its lane opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class WebViewActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private WebViewActivity open(StubServer server) {
        Intent intent = new Intent(application, WebViewActivity.class)
                .putExtra("url", server.serviceUrl("lane_content_service") + "L200/index.json");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static boolean follow(WebViewActivity page, String link) {
        WebView web = page.findViewById(R.id.web_view);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void aCodeLinkOfTheStorePageOpensTheLaneItBuys() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        WebViewActivity page = open(server);
        assertTrue(follow(page, "lane://code/WEEKEND200"));
        assertTrue(LaneSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog bought = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weekend Lane", shadowOf(bought).getMessage().toString());
        bought.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaneSupport.await(page::isFinishing, 1000);

        String laneUrl = server.serviceUrl("lane_content_service") + "L200/";
        assertEquals(laneUrl, shadowOf(page).getResultIntent().getStringExtra("url"));
        Intent lane = shadowOf(page).getNextStartedActivity();
        assertEquals(LaneHomeActivity.class.getName(), lane.getComponent().getClassName());
        assertEquals(laneUrl, lane.getStringExtra("url"));
    }

    @Test
    public void aCodeTheStoreDoesNotKnowShowsNothing() throws Exception {
        WebViewActivity page = open(LaneSupport.useServer(application, "L100"));
        follow(page, "lane://code/UNKNOWN");
        LaneSupport.await(() -> false, 1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!page.isFinishing());
    }
}
