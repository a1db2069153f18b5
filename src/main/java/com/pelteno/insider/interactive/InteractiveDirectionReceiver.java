/*
 * Handles taps on the page arrows and discovery thumbnails of an interactive push by rebuilding
 * the whole notification for the requested page. The incoming intent copies every extra of the
 * original notification and adds insCurrentPage, so the title, message, camp_id and RecordCursor
 * arrive with it. InteractiveNotificationBuilder then redraws the expanded layout, and the result
 * replaces the old notification under the same id.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelteno.insider.Insider;

public class InteractiveDirectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /* This should be called when user clicks left/right buttons in
         * Carousel, Slider or Discovery notifications. */
        try {
            /* Prepare a new notification and post it under the same id,
             * or cancel it if the layout could not be built. */
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, "InteractivePush");
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            int icon = InteractiveUtils.getNotificationIcon(context);
            // The delete intent is attached again so that dismissing the redrawn notification
            // still triggers the directory cleanup in DeleteInteractiveReceiver.
            builder.setSmallIcon(icon)
                   .setContentTitle(intent.getStringExtra("title"))
                   .setContentText(intent.getStringExtra("message"))
                   .setTicker(intent.getStringExtra("message"))
                   .setDeleteIntent(InteractiveUtils
                           .createDeletePendingIntent(context, intent.getStringExtra("camp_id")))
                   .setAutoCancel(true);
            // On Android O and later the channel must exist before posting, and creating it again
            // with the same id keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "InteractivePush",
                        "InteractivePush",
                        NotificationManager.IMPORTANCE_LOW
                );
                builder.setChannelId("InteractivePush");
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = builder.build();

            // interactiveType 2 selects the discovery layout, and every other value, including a
            // missing extra, falls back to the carousel or slider layout.
            boolean showNotification = intent.getIntExtra("interactiveType", 0)
                    == 2 ?
                    InteractiveNotificationBuilder.applyDiscoveryLayout(
                            context, notification, intent, icon) :
                    InteractiveNotificationBuilder.applyCarouselLayout(
                            context, notification, intent, icon);
            int notificationId = intent.getIntExtra("notificationId", 0);
            // A false result means an item image could not be read, so the notification is
            // cancelled instead of posting a half-built layout.
            if (showNotification) {
                notificationManager.notify(notificationId, notification);
            } else {
                notificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
