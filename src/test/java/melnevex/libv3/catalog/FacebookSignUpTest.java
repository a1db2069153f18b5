package melnevex.libv3.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.analytic.CompositeAnalyticsTracker2;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.service.session.ServiceManager;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-up after a Facebook login: the chain of account requests that follows its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FacebookSignUpTest {

    @Test
    public void aRefusedUserInfoRequestEndsTheSignUpAsCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager services = new ServiceManager();
        services.start(activity);
        List<Integer> results = new ArrayList<>();
        FacebookConnector connector = new FacebookConnector(activity, services, (ok, code) -> results.add(code)) {
            @Override
            public CompositeAnalyticsTracker getAnalyticsTracker() {
                return null;
            }

            @Override
            public CompositeAnalyticsTracker2 getMainView() {
                return null;
            }
        };
        // the sign-up answered with a token the account service does not know
        AuthorizeInfo info = new AuthorizeInfo();
        info.setAccessToken("no-such-token");
        AuthorInfoResultWrapper signedUp = new AuthorInfoResultWrapper();
        signedUp.setData(info);

        new SignUpCallback(connector, new AutoDismissDialog(activity), "facebook-token", "facebook-user").onRequestSuccess(signedUp);

        SpiceTestSupport.await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(FacebookConnector.RESULT_CANCELLED), results);
    }
}
