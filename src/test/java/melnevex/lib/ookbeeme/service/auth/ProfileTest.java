package melnevex.lib.ookbeeme.service.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import melnevex.StartSupport;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.SpiceTestSupport.Outcome;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UploadResult;
import melnevex.lib.ookbeeme.service.account2.UserPermissionRequest;
import melnevex.lib.ookbeeme.service.ApiServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Profile and account through the requests UserProfileFragment, ChangePasswordFragment
 * and HeaderDetailFragment make: profile read and update, image upload, password change, the
 * corporate account's expiry and activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ProfileTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static ApiServices api() {
        return UserSessionManager.getInstance().getUserClient();
    }

    @Test
    public void profileIsUpdatedAndItsUploadedImageShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");

        Outcome<SuccessResponse> update = SpiceTestSupport.load(spice,
                api().getAuthApi().updateProfile(info, "Somsri", "Reader", "F", "1990-01-02", "0800000000"));
        assertTrue(update.data.isSuccess());

        Outcome<UserPermissionRequest> target = SpiceTestSupport.load(spice, api().getAuthApi().requestProfileImageUpload(info));
        byte[] image = {1, 2, 3, 4};
        HttpURLConnection put = (HttpURLConnection) new URL(target.data.getData().getUploadUrl()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(image);
        }
        assertEquals(201, put.getResponseCode());
        Outcome<UploadResult> confirm = SpiceTestSupport.load(spice,
                api().getAuthApi().confirmProfileImage(info, target.data.getData().getBlobKey()));
        assertTrue(confirm.data.getData().isSuccess());

        Outcome<ResourceRequest> profile = SpiceTestSupport.load(spice, api().getAuthApi().getProfile(info));
        assertEquals("Somsri", profile.data.getData().getFirstName());
        assertEquals("reader@example.com", profile.data.getData().getEmail());
        assertTrue(profile.data.getData().getProfileImageUrl().endsWith(target.data.getData().getBlobKey()));
        assertArrayEquals(image, StartSupport.server().getData().blobs.get(target.data.getData().getBlobKey()));
        StartSupport.server().getData().users.get(1).displayName = "Somchai Reader";
        StartSupport.server().getData().users.get(1).profileImage = null;
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndThenSignsInWithTheNewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "tester@example.com", "tester-pass");
        String appCode = AppContext.getInstance().getAppCode();

        Outcome<SuccessResponse> wrong = SpiceTestSupport.load(spice,
                api().getAuthApi().changePassword(info.getUserId(), appCode, "guess", "new-secret"));
        assertEquals(403, wrong.error.getCode());

        Outcome<SuccessResponse> right = SpiceTestSupport.load(spice,
                api().getAuthApi().changePassword(info.getUserId(), appCode, "tester-pass", "new-secret"));
        assertTrue(right.data.isSuccess());
        assertNotNull(SpiceTestSupport.signIn(spice, "tester@example.com", "new-secret").getAccessToken());
        // back to the data set's password for the other tests sharing the server
        assertTrue(SpiceTestSupport.load(spice, api().getAuthApi().changePassword(info.getUserId(), appCode, "new-secret",
                "tester-pass")).data.isSuccess());
    }

    @Test
    public void anExpiredCorporateAccountIsActivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "staff@corp.example", "staff-pass");
        long expiry = StartSupport.server().getData().users.get(3).membershipExpiry;

        Outcome<ExpiryStatusResponse> before = SpiceTestSupport.load(spice,
                api().getNotificationApi().isExpiredRequest(info.getAccountId(), info));
        assertTrue(before.data.getData().isExpired());

        Outcome<Boolean> activate = SpiceTestSupport.load(spice, api().getNotificationApi().activateRequest(info.getAccountId(), info));
        assertTrue(activate.data);

        Outcome<ExpiryStatusResponse> after = SpiceTestSupport.load(spice,
                api().getNotificationApi().isExpiredRequest(info.getAccountId(), info));
        assertFalse(after.data.getData().isExpired());
        StartSupport.server().getData().users.get(3).membershipExpiry = expiry;
    }
}
