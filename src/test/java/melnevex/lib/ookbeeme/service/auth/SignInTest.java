package melnevex.lib.ookbeeme.service.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import melnevex.StartSupport;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.account.device.DeviceListResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.SpiceTestSupport.Outcome;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.listener.PurchaseListener;
import melnevex.libv3.service.account.AccountSync;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign-in, a wrong password refused, the token refresh, sign-out (account2/auth requests). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignInTest.DeviceApplication.class)
public class SignInTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    /** The app on a device that has its own id (Robolectric's device has none by itself). */
    public static class DeviceApplication extends StartSupport.StartApplication {
        @Override
        public void onCreate() {
            android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            super.onCreate();
        }
    }

    @Test
    public void signInWithThePasswordOpensASessionTheServerKnows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);

        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");

        assertEquals(1, info.getUserId());
        assertNotNull(StartSupport.server().getData().sessionOf(info.getAccessToken()));
        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());
    }

    @Test
    public void theDeviceSignedInWithItsOwnIdIsListedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "staff@corp.example", "staff-pass");
        String appCode = AppConfig.getInstance().getDataFileName();
        AuthServiceFactory auth = UserSessionManager.getInstance().getUserClient().getAuthApi();

        assertEquals("9774d56d682e549c", StorageHelper.fallbackPath);
        DeviceListResponse devices = SpiceTestSupport.load(spice, auth.requestDeviceList(info, info.getUserId(), appCode)).ok();
        assertEquals(StorageHelper.fallbackPath, devices.getData().getList().get(0).getDeviceLocalIdText());

        assertTrue(SpiceTestSupport.load(spice, auth.requestRemoveDevice(info, info.getUserId(), "android",
                StorageHelper.fallbackPath, appCode)).ok());
        assertTrue(SpiceTestSupport.load(spice, auth.requestDeviceList(info, info.getUserId(), appCode)).ok()
                .getData().getList().isEmpty());
    }

    private static Outcome<AuthorInfoResultWrapper> signInFrom(JsonErrorSpiceRequest spice, String machineId) throws Exception {
        return SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient().getAuthApi().signIn(
                "tester@example.com", "tester-pass", machineId, "Robolectric", AppConfig.getInstance().getDataFileName(), null));
    }

    @Test
    public void aFourthDeviceIsRefusedUntilDeviceManagementRemovesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        String appCode = AppConfig.getInstance().getDataFileName();
        AuthServiceFactory auth = UserSessionManager.getInstance().getUserClient().getAuthApi();
        try {
            for (String device : new String[]{"dev-a", "dev-b", "dev-c"}) {
                assertNotNull(signInFrom(spice, device).ok());
            }
            ErrorData refused = signInFrom(spice, "dev-d").error;
            assertEquals(403, refused.getCode());
            assertEquals(ErrorData.MAX_DEVICE_LIMIT_REACHED, refused.getReason());

            // SignInDialog's way out: the device-management sign-in, then a device removed
            AuthorizeInfo manager = SpiceTestSupport.load(spice,
                    auth.signInForDeviceManagement("tester@example.com", "tester-pass", "Robolectric", appCode)).ok().getData();
            assertTrue(SpiceTestSupport.load(spice, auth.requestRemoveDevice(manager, manager.getUserId(), "android", "dev-a", appCode)).ok());
            assertNotNull(signInFrom(spice, "dev-d").ok());
        } finally {
            StartSupport.server().getData().users.get(2).devices.clear();
        }
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);

        Outcome<AuthorInfoResultWrapper> outcome = SpiceTestSupport.load(spice, UserSessionManager.getInstance()
                .getUserSession().getState().getAuthApi().signIn("reader@example.com", "not-it", "robolectric",
                        "Robolectric", AppConfig.getInstance().getDataFileName(), null));

        assertNull(outcome.data);
        assertEquals(403, outcome.error.getCode());
        assertEquals("wrong user name or password", outcome.error.getMessage());
    }

    @Test
    public void anExpiredTokenIsRefreshedByAccountSyncAndKeepsTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo old = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        final AuthorRest[] result = new AuthorRest[1];
        final ErrorData[] error = new ErrorData[1];

        AccountSync.create().setSpiceManager(spice).setListener(new PurchaseListener() {
            @Override
            public void onPurchaseRequest(ErrorData e) {
                error[0] = e;
            }

            @Override
            public void onPurchaseResult(AuthorRest r) {
                result[0] = r;
            }

            @Override
            public void onPurchaseCancel() {
            }
        }).refreshToken(app, true);
        SpiceTestSupport.await(() -> result[0] != null || error[0] != null);

        assertNull(error[0]);
        AuthorizeInfo now = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        assertNotEquals(old.getAccessToken(), now.getAccessToken());
        assertEquals(1, now.getUserId());
        assertFalse(now.isExpired());
        assertNotNull(StartSupport.server().getData().sessionOf(now.getAccessToken()));
        assertNull(StartSupport.server().getData().sessionOf(old.getAccessToken()));

        // the used refresh token is spent: a second refresh with it is refused
        Outcome<AuthorRest> again = SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getAuthApi().requestRefreshToken(old.getRefreshToken(), StorageHelper.folderName));
        assertNull(again.data);
        assertNotNull(again.error);
    }
}
