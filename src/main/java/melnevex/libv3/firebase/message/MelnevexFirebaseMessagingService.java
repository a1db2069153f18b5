/*
 * For each message not meant for Insider, the title and body come from the notification payload
 * when there is one, and from the data map otherwise. They become a local notification whose tap
 * opens FragmentTabs with the scheme link as an extra. An optional image URL is downloaded on the
 * calling thread and, if that succeeds, a big-picture style replaces the big-text style. On
 * Android O and later the "default" channel is created before posting, and each post reuses
 * notification id 1.
 */
package melnevex.libv3.firebase.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.Insider;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

import app.support.TaggedLog;

/**
 * Handles incoming push messages: Insider ones go to that SDK, all others become a local
 * notification opening FragmentTabs. A new token is registered as MelnevexFirebaseInstanceIDService
 * does, since Firebase hands MESSAGING_EVENT to this service only.
 */
public class MelnevexFirebaseMessagingService extends MelnevexFirebaseInstanceIDService {
    /**
     * Keys read from the message data map; KEY_SCHEME_LINK is also the extra name FragmentTabs
     * receives.
     */
    public static final String KEY_SCHEME_LINK = "schemeLink";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_BODY = "body";
    public static final String KEY_TITLE = "title";

    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESCRIPTION = "Firebase Cloud Messaging";

    /**
     * Counter raised before each notification and shown as its number; it starts at 0 for each
     * service instance, so the first notification shows 1.
     */
    private int notificationId = 0;

    private int getNotificationIcon() {
        return R.drawable.app_icon;
    }

    public void showNotification(Context context, String title, String content, String resLink, String imageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_SCHEME_LINK, resLink);
        Intent intent = new Intent(context, FragmentTabs.class);
        intent.putExtras(arguments);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so the newest scheme link overwrites the extras of any earlier one still
        // shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.app_icon)).getBitmap();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "default")
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(largeIcon)
                        .setColor(ContextCompat.getColor(context, R.color.ook_primary_color))
                        .setLights(Color.RED, 1000, 300)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setNumber(++notificationId)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title));
        mBuilder.setSmallIcon(getNotificationIcon());

        mBuilder.setColor(getResources().getColor(R.color.ook_primary_color));

        // A null or empty URL skips the download; on IOException the big-text style set above
        // stays in place.
        if (imageUrl != null && !"".equals(imageUrl)) {
            try {
                URL url = new URL(imageUrl);
                // The image is fetched synchronously, so the notification is posted only after the
                // download finishes or fails.
                URLConnection connection = url.openConnection();
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(content));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This local shadows the counter field, so notify always uses id 1 and a new notification
        // replaces the one already shown; the counter only affects the displayed number.
        int notificationId = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Matches the channel id given to the builder, so the notification is posted on this
            // channel.
            String channelId = "default";

            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.setShowBadge(true);
            channel.canShowBadge();

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            // Creating a channel that already exists with the same id does not reset the
            // importance the user chose; it only refreshes things such as the name and
            // description.
            mNotifyMgr.createNotificationChannel(channel);
        }

        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages whose data field "source" equals "Insider" are passed to that SDK and are not
        // shown here.
        if (remoteMessage != null && remoteMessage.getData().containsKey("source") && remoteMessage.getData().get("source").equals("Insider")) {
            Insider.Instance.handleNotification(getApplicationContext(), remoteMessage);
            return;
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        TaggedLog.debug("FROM", remoteMessage.getFrom());
        // The notification payload takes precedence: a message whose notification title is "A" and
        // whose data title is "B" shows "A", and the data map is used only when there is no
        // notification payload.
        String title = notification != null ? notification.getTitle() : data.get(KEY_TITLE);
        String content = notification != null ? notification.getBody() : data.get(KEY_BODY);
        showNotification(this, title, content, data.get(KEY_SCHEME_LINK), data.get(KEY_IMAGE_URL));
    }
}
