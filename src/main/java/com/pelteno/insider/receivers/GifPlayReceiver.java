/*
 * Relays a play-button click to GifPlayService by starting it with a "gif_play_service" intent
 * that copies every extra of the received broadcast, so the service reads the same notification
 * id, title and message.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.services.GifPlayService;

public class GifPlayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent("gif_play_service");
        serviceIntent.setClass(context, GifPlayService.class);
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }
}
