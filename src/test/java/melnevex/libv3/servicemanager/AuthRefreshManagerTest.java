package melnevex.libv3.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.device.DeviceListResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class AuthRefreshManagerTest {

    /** A request made while the signed-in user's token is expired goes out, with a refreshed token. */
    @Test
    public void aRequestMadeWithAnExpiredTokenIsSentAfterTheTokenIsRefreshed() throws Exception {
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        Field expireTime = AuthorizeInfo.class.getDeclaredField("expireTime");
        expireTime.setAccessible(true);
        expireTime.setLong(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), 1);
        ServiceObserveManager service = new ServiceObserveManager();
        service.start(tabs);
        List<DeviceListResponse> answers = new ArrayList<>();
        service.requestBookmarkStatus(new ResultCallback<DeviceListResponse>() {
            @Override public void onRequestSuccess(DeviceListResponse data) { answers.add(data); }
            @Override public void onRequestFailure(ErrorData data) { }
        });
        UiSupport.settle(tabs);
        assertEquals(1, answers.size());
        assertFalse(UserSessionManager.getInstance().getUserSession().getAccount().getToken().isExpired());
    }
}
