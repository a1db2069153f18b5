package melnevex.lib.v3.audio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import melnevex.lib.v3.audio.player.MusicService;

/**
 * Pauses the audiobook while a call rings or is in progress, and resumes it when the call ends.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            MusicService.pauseIfPlaying();
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            MusicService.pauseIfPlaying();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            MusicService.playIfPaused();
        }
    }
}
