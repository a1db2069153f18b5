/*
 * Handles a broadcast carrying a notification id by deleting that id's stored GIF on a new
 * background thread. Broadcasts without the "notification_id" extra are ignored, and any exception
 * thrown while starting the work is swallowed.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelteno.insider.InsiderUtils;

public class DeleteGifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Log.e("Insider", "DeleteGifReceiver called");
            if (intent != null && intent.hasExtra("notification_id")) {
                final int notificationId = intent.getIntExtra("notification_id", 0);
                // The thread is neither tracked nor joined, so onReceive returns before the
                // deletion finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InsiderUtils.deleteGif(context, notificationId);
                    }
                }).start();
            }
        } catch (Exception ignored) {
        }
    }
}
