package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.analytic.event.InsiderTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class InsiderTest {

    private static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void aTagFromTheAppIsRecordedAsAnInsiderEvent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's log is process-wide: earlier tests may have left entries in it
        List<String> logs = Insider.Instance.getLogs();
        InsiderTracker.getInstance().trackTag(activity, "book_opened");

        List<JSONObject> events = Insider.Instance.getEvents();
        assertEquals("book_opened", events.get(events.size() - 1).getString("event_name"));
        assertEquals(logs, Insider.Instance.getLogs());
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheInsiderActivityWithThePushData() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Insider.Instance.handleNotification(app, push("title", "New issue", "message", "Read it now", "camp_id", "42"));

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New issue", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(InsiderActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("camp_id"));
    }

    @Test
    public void thePushServiceOfTheSdkShowsTheMessageAndItsTapOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildService(com.pelteno.insider.services.InsiderFirebaseMessagingService.class).create().get()
                .onMessageReceived(push("title", "Weekend sale", "message", "Half price today", "camp_id", "44"));

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Half price today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("44", tap.getStringExtra("camp_id"));

        // the tap opens the app's launcher with the push data and records the open
        InsiderActivity opened = Robolectric.buildActivity(InsiderActivity.class, tap).create().get();
        Intent next = shadowOf(opened).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), next.getComponent());
        assertEquals("44", next.getStringExtra("camp_id"));
        List<JSONObject> events = Insider.Instance.getEvents();
        assertEquals("notification_open", events.get(events.size() - 1).getString("event_name"));
        assertTrue(opened.isFinishing());
    }

    @Test
    public void aDataPushWithoutMessageShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Insider.Instance.handleNotification(app, push("title", "Silent", "camp_id", "43"));

        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
