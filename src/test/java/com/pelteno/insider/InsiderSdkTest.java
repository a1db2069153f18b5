package com.pelteno.insider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.services.GifPlayService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.firebase.message.MelnevexFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push and in-app SDK as the app calls it: its sessions' in-apps and its pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class InsiderSdkTest {

    /**
     * The session that starts with the app loads the server's in-app campaigns; the discover tab,
     * whose audio page tags the event of one, shows it over the screen.
     */
    @Test
    public void anInAppShowsOnTheEventThatTriggersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startTabs(app);
        List<String> texts = StartSupport.settle(tabs, 3000);
        String[] inApp = StartSupport.server().getData().inApps.get("Discover:Audios");
        assertFalse(texts.toString(), texts.contains(inApp[0]));

        PartSupport.openTab(tabs, R.string.str_nav_discover_magazine_tag, "");
        texts = StartSupport.settle(tabs, 5000);
        assertTrue(texts.toString(), texts.contains(inApp[0]));
        assertTrue(texts.toString(), texts.contains(inApp[1]));
    }

    /**
     * An animated push that the app's messaging service hands to the SDK: its GIF is fetched and
     * stored, and GifPlayService is started for it, to play it in the notification (Robolectric's
     * Movie decodes no GIF, so the service's frames are not run here).
     */
    @Test
    public void anAnimatedPushIsHandedToGifPlayService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String gif = StartSupport.server().getBaseUrl() + "images/spring-sale.gif";
        push(app, "title", "Spring sale", "message", "Magazines at half price", "camp_id", "61", "gif_url", gif);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GifPlayService.class.getName(), started.getComponent().getClassName());
        int id = started.getIntExtra("notification_id", 0);
        assertEquals("61".hashCode(), id);
        byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), "insider_gifs/" + id + ".gif").toPath());
        try (java.io.InputStream in = new URL(gif).openStream()) {
            assertArrayEquals(in.readAllBytes(), stored);
        }
    }

    /**
     * An interactive (carousel) push: the slides' images are fetched and the notification's big
     * view shows its first page, each slide with its headline.
     */
    @Test
    public void anInteractivePushShowsItsSlides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String images = StartSupport.server().getBaseUrl() + "images/";
        push(app, "title", "New this week", "message", "Three new books", "camp_id", "62", "interactive_push",
                "{\"type\":0,\"slides\":["
                        + "{\"image_url\":\"" + images + "B1001.png\",\"headline\":\"The River Lantern\",\"description\":\"Fiction\"},"
                        + "{\"image_url\":\"" + images + "B1002.png\",\"headline\":\"Cooking with Rice\",\"description\":\"Cooking\"}]}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("62".hashCode());
        assertEquals("New this week", shown.extras.getString(Notification.EXTRA_TITLE));
        View page = shown.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("The River Lantern", ((TextView) page.findViewById(R.id.title_0)).getText().toString());
        assertEquals("Cooking with Rice", ((TextView) page.findViewById(R.id.title_1)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layout_2).getVisibility());
    }

    /** A push as FCM hands it to the app's messaging service, marked as the SDK's. */
    private static void push(Application app, String... keyValues) {
        Bundle data = new Bundle();
        data.putString("source", "Insider");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MelnevexFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }
}
