package melnevex.lib.ookbeeme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import melnevex.StartSupport;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.ads.AdsParams;
import melnevex.lib.data.ads.StatusFlagResponse;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.SpiceTestSupport.Outcome;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.libv3.service.account.AccountSync;
import melnevex.libv3.service.shop.ObServiceContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Message counts (data side), push token registration, and the usage log and ad transaction
 * posts, through the ApiServices factories the app's callers use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ServicePostsTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    @Test
    public void newMessageCountsCountWhatCameAfterTheLastSeenAndTheUsersOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        String appCode = AppContext.getInstance().getAppCode();

        // the app's count, as ObServiceContext asks it: the app's messages (one an item, ids from 1000), all but the newest seen
        melnevex.server.DataSet data = StartSupport.server().getData();
        Outcome<GetCountNewMessageCore> guest = SpiceTestSupport.load(spice,
                ObServiceContext.getInstance().requestCountNewMessage(appCode, String.valueOf(1000 + data.items.size() - 2)));
        assertEquals(1, guest.ok().getData().getCount());

        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        MeClientMessageAPIServices messages = UserSessionManager.getInstance().getUserClient().getMessageApi();
        Outcome<GetCountNewMessageCore> user = SpiceTestSupport.load(spice, messages.requestUserCountNewMessage(appCode,
                String.valueOf(info.getUserId()), info.getAccessToken(), 0, BaseRestRequest.TOKEN_VERSION_2));
        assertEquals(data.items.size() + data.users.get(info.getUserId()).library.size(), user.ok().getData().getCount());

        Outcome<GetCountNewMessageCore> other = SpiceTestSupport.load(spice, messages.requestUserCountNewMessage(appCode,
                "2", info.getAccessToken(), 0, BaseRestRequest.TOKEN_VERSION_2));
        assertEquals(401, other.error.getCode());
    }

    @Test
    public void aPushTokenIsRegisteredForTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "tester@example.com", "tester-pass");

        Outcome<SuccessResponse> outcome = SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getDeviceTokenApi().createTokenRequest(info, "fcm-token-1", AppConfig.getInstance().getDataFileName()));

        assertTrue(outcome.ok().getData().isSuccess());
        assertTrue(StartSupport.server().getData().users.get(2).deviceTokens.contains("fcm-token-1"));
    }

    @Test
    public void theAnalyticsSubscriptionOfAMemberIsKeptForOfflineUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "staff@corp.example", "staff-pass");
        java.io.File saved = new java.io.File(app.getFilesDir(), UserSessionManager.USER_ANALYTIC_FILE);
        saved.delete();

        AccountSync.create().setSpiceManager(spice).loadAnalyticUser(app);
        SpiceTestSupport.await(saved::exists);

        assertEquals(1, UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getPermissionLevel());
        assertTrue(UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getIsPaidForMainSubscription());
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).contains("isPaidForMainSubscription"));
    }

    @Test
    public void usageLogAndAdTransactionPostsAreAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");

        Outcome<SuccessResponse> log = SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getAccountApi().createLogRequest("eyJhIjoxfQ==", info));
        assertTrue(log.ok().getData().isSuccess());

        AdsParams params = new AdsParams();
        params.setMelnevexNumericId(info.getMelnevexNumericId());
        params.setCode("B1003");
        params.setAdsNetwork(1);
        Outcome<StatusFlagResponse> ads = SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getAccountApi().createAdsTransactionRequest(AppConfig.getInstance().getDataFileName(),
                        AppConfig.getInstance().getOptionalValue(), params));
        assertTrue(ads.ok().isSuccess());
    }
}
