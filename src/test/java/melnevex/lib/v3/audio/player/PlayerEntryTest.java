package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import melnevex.StartSupport;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The player's other entries: the media button receiver of the manifest, and the screen a player
 * notification opens (nothing in the tree posts that notification, so the test posts one with the
 * title and subtitle extras the screen reads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PlayerEntryTest {

    @Test
    public void headsetHookReleaseReachesTheAnalyticsObservers() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> events = new ArrayList<>();
        Observer observer = (o, event) -> events.add(((AnalyticEvent) event).getType());
        AnalyticsNotifier.getInstance().addObserver(observer);
        try {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
            }
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AnalyticsNotifier.getInstance().deleteObserver(observer);
        }
        assertEquals(1, events.size());
        assertEquals(AnalyticEvent.MEDIA_BUTTON, (int) events.get(0));
    }

    @Test
    public void notificationPlayerShowsTheNotificationsTextAndCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("player", "player", NotificationManager.IMPORTANCE_LOW));
        manager.notify(0, new Notification.Builder(app, "player").setContentTitle("The River Lantern (audio)").build());
        Intent intent = new Intent(app, NotificationPlayer.class)
                .putExtra("title", "The River Lantern (audio)").putExtra("subtitle", "Chapter 2");
        NotificationPlayer screen = Robolectric.buildActivity(NotificationPlayer.class, intent).setup().get();
        List<String> texts = StartSupport.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The River Lantern (audio)") && texts.contains("Chapter 2"));
        assertEquals(0, shadowOf(manager).size());
    }
}
