package melnevex.lib.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A magazine shared from the running app goes to the Facebook share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ShareHelperTest {

    @Test
    public void magazineLinkGoesToTheShareDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        shadowOf(app).clearNextStartedActivities();
        // a normal permission, granted at install
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        new ShareHelper(tabs, 1).shareLink("Travel Monthly, May", null, "http://127.0.0.1/images/M2001.png",
                Uri.parse(ShareHelper.MAGAZINE_ISSUE_URL + "M2001"), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void forwardedShareResultReachesTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        final boolean[] succeeded = new boolean[1];
        ShareHelper helper = new ShareHelper(tabs, 1);
        helper.shareLink("Travel Monthly, May", null, "http://127.0.0.1/images/M2001.png",
                Uri.parse(ShareHelper.MAGAZINE_ISSUE_URL + "M2001"), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        succeeded[0] = true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult share = shadowOf(tabs).getNextStartedActivityForResult();
        helper.getCallbackManager().onActivityResult(share.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, new Bundle(), null));
        assertTrue(succeeded[0]);
    }
}
