package melnevex.libv3.firebase.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TopChartFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Firebase pushes: a received message's notification, tapped, opens its link in the main
 * screen; a new messaging token of a signed-in user is registered with the push service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PushTest {

    @After
    public void signOut() {
        StartSupport.newSession();
    }

    @Test
    public void aTappedNotificationOpensItsLink() throws Exception {
        UiSupport.start();
        MelnevexFirebaseMessagingService fcm = Robolectric.buildService(MelnevexFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Top books")
                .addData("body", "See this week's chart").addData("schemeLink", "melnevex://topcharts/book").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, tap).setup().get();
        StartSupport.settle(tabs, 6000);
        androidx.fragment.app.Fragment top = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_topchart_tag));
        assertTrue(String.valueOf(top), top instanceof TopChartFragment && top.isVisible());
    }

    @Test
    public void aSignedInUsersNewTokenReachesThePushService() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        UiSupport.startSignedIn(reader);
        // Firebase hands a new token to the app's service of MESSAGING_EVENT (declared first, README)
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).stream()
                .anyMatch(s -> s.serviceInfo.name.equals(MelnevexFirebaseMessagingService.class.getName())));
        Robolectric.buildService(MelnevexFirebaseMessagingService.class).create().get().onNewToken("fcm-token-reader");
        assertTrue(reader.deviceTokens.toString(), reader.deviceTokens.contains("fcm-token-reader"));
    }
}
