package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import app.base.core.R;

import com.ixvavel.gapp.LaneSupport;

import melnevex.StartSupport;
import melnevex.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The lane reader's settings. Nothing in the code starts SettingsActivity, so it is started with a
 * plain intent; its preferences are clicked as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SettingsActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private SettingsActivity open() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        LaneSupport.signIn(application, server, 2);
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(application, SettingsActivity.class)).setup().get();
    }

    private static void click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static AlertDialog redeem(SettingsActivity settings, String code) throws Exception {
        click(settings, "pref_redeem");
        AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) enter.findViewById(R.id.edit_text)).setText(code);
        enter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaneSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != enter
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aRedeemedCodeGivesTheLaneToTheUserAndReturnsItsUrl() throws Exception {
        SettingsActivity settings = open();
        StubServer server = StartSupport.server();
        try {
            AlertDialog done = redeem(settings, "WEEKEND200");
            assertTrue(server.getData().users.get(2).library.contains("L200"));
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(LaneSupport.await(settings::isFinishing, 1000));
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            assertEquals(server.serviceUrl("lane_content_service") + "L200/", shadowOf(settings).getResultIntent().getStringExtra("url"));

            AlertDialog used = redeem(open(), "WEEKEND200");
            assertEquals(application.getString(R.string.redeem_code_used), shadowOf(used).getMessage().toString());
        } finally {
            server.getData().users.get(2).library.remove("L200");
        }
    }

    @Test
    public void anUnknownCodeIsRefused() throws Exception {
        AlertDialog refused = redeem(open(), "NO-SUCH-CODE");
        assertEquals(application.getString(R.string.redeem_code_invalid), shadowOf(refused).getMessage().toString());
    }

    @Test
    public void contactOpensTheSupportPageInTheWebScreen() throws Exception {
        SettingsActivity settings = open();
        click(settings, "pref_contact");
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void signingOutRemovesTheDeviceAndTheAccountData() throws Exception {
        SettingsActivity settings = open();
        application.getSharedPreferences("ixvavel", 0).edit().putString("device_id", "device-1").putString("account_name", "Tina").commit();
        click(settings, "pref_logout");
        assertTrue(LaneSupport.await(settings::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(null, application.getSharedPreferences("ixvavel", 0).getString("access_token", null));
        assertEquals(null, application.getSharedPreferences("ixvavel", 0).getString("account_name", null));
    }

    @Test
    public void signingOutCompletesWhenTheScreenIsLeftMeanwhile() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        LaneSupport.signIn(application, server, 2);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(application, SettingsActivity.class)).setup();
        application.getSharedPreferences("ixvavel", 0).edit().putString("device_id", "device-1").putString("account_name", "Tina").commit();
        click(settings.get(), "pref_logout");
        settings.pause().stop();
        assertTrue(LaneSupport.await(settings.get()::isFinishing, 5000));
        assertEquals(null, application.getSharedPreferences("ixvavel", 0).getString("access_token", null));
        assertEquals(null, application.getSharedPreferences("ixvavel", 0).getString("account_name", null));
    }
}
