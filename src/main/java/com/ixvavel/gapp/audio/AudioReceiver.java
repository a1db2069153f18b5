package com.ixvavel.gapp.audio;

import android.content.BroadcastReceiver;

/**
 * Receives the playback broadcasts of {@link AudioService} (Started, Playing, Paused, Closed).
 */
public abstract class AudioReceiver extends BroadcastReceiver {
}
