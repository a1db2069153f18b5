/*
 * Handles media button broadcasts by toggling playback on the PlaybackController singleton when
 * the play/pause key is released.
 */
package com.ixvavel.gapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class PlayerButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // only media button intents are handled
        if (intent.getAction() != Intent.ACTION_MEDIA_BUTTON)
            return;

        KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

        // react only when the key is released
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // May create the controller if none exists yet; in that case resume does nothing,
                // because no service is bound.
                PlaybackController playback = PlaybackController.getInstance(context.getApplicationContext());
                if (playback.isPlaying()) {
                    playback.pause();
                } else {
                    playback.resume();
                }

            // Other keys end here, as does the play/pause case after it toggles.
            default:
                return;
        }
    }
}
