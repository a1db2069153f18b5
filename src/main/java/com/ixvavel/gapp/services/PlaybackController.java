/*
 * Process-wide controller that plays audio files through PlayerService and mirrors the playback
 * state to a RemoteControlClient and to audio focus. getInstance creates it once and registers
 * PlayerButtonReceiver for media buttons. The first play starts PlayerService with the path and
 * binds to it, and later calls reuse the bound service. Until onServiceConnected stores the
 * service, the getters return defaults and resume does nothing, while pause, seekTo, isStopped,
 * stopPlayback and shutdown need the service bound.
 */
package com.ixvavel.gapp.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;

@SuppressLint("NewApi")
public class PlaybackController implements AudioManager.OnAudioFocusChangeListener, ServiceConnection {

    private static PlaybackController instance;
    private PlayerService playerService;
    private Context context;
    private ComponentName receiverName;
    private AudioManager audioManager;
    private RemoteControlClient remoteClient;

    // Remote control
    @TargetApi(14)
    private void updateMetadata(String title, String album) {
        // Before API 14, registerRemoteControl leaves remoteClient null, so metadata and state
        // updates are skipped.
        if (remoteClient == null) {
            return;
        }

        // editMetadata(true) starts from empty metadata, so only title and album remain after
        // apply.
        remoteClient
                .editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
                .apply();
    }

    @TargetApi(14)
    private void updatePlaybackState(int state) {
        if (remoteClient == null) {
            return;
        }

        remoteClient.setPlaybackState(state);
    }

    @TargetApi(14)
    private void registerRemoteControl() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return; // requires Api 14
        }

        // The media button broadcast is aimed explicitly at PlayerButtonReceiver through
        // receiverName, and play/pause is the only transport control advertised.
        final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(receiverName);
        final PendingIntent mediaButtonIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);

        remoteClient = new RemoteControlClient(mediaButtonIntent);
        remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);

        audioManager.registerRemoteControlClient(remoteClient);
    }

    public static PlaybackController getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later are ignored.
        if (instance == null) {
            instance = new PlaybackController();
            instance.initialize(context);
        }
        return instance;
    }

    private void initialize(Context context) {
        // The singleton keeps the application context rather than the caller's, so an activity
        // passed in is not held beyond its life.
        context = context.getApplicationContext();
        this.context = context;
        receiverName = new ComponentName(context, PlayerButtonReceiver.class);

        // setup remote controls
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(receiverName);

        registerRemoteControl();
    }

    public void shutdown() {
        // Stops and releases the player, unbinds and stops the service, then clears the reference.
        // After this the getters fall back to defaults, and the next play starts and binds the
        // service again.
        playerService.stop();
        playerService.release();
        context.unbindService(this);
        playerService.stopSelf();
        playerService = null;

        audioManager.abandonAudioFocus(this);
    }

    public int getPosition() {
        return playerService == null ? 0 : playerService.getPosition();
    }

    public int getDuration() {
        // Returns 1 rather than 0 while unbound, so a position over duration ratio comes out as 0.
        return playerService == null ? 1 : playerService.getDuration();
    }

    public boolean isPlaying() {
        return playerService == null ? false : playerService.isPlaying();
    }

    public boolean isStopped() {
        return playerService.isStopped();
    }

    public void pause() {
        playerService.pause();
        updatePlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    }

    public void play(String filePath, String title, String sub) {

        // While unbound, the path travels in the start intent and PlayerService.onStartCommand
        // plays it. Binding completes asynchronously, so playerService is still null right after
        // this call.
        if (playerService == null) {
            Intent playerIntent = new Intent(context, PlayerService.class);
            playerIntent.putExtra("path", filePath);
            context.startService(playerIntent);
            context.bindService(new Intent(context, PlayerService.class), this, Context.BIND_AUTO_CREATE);
        } else {
            // Resetting first returns the MediaPlayer to idle so that playFile can set a new data
            // source.
            playerService.resetPlayer();
            playerService.playFile(filePath);
        }

        updateMetadata(title, sub);

        updatePlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        // Focus is requested after playback starts; focus changes are not acted on, since
        // onAudioFocusChange is empty.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void reset() {
        if (playerService != null) {
            playerService.resetPlayer();
        }

        audioManager.abandonAudioFocus(this);
    }

    public void seekTo(int progress) {
        playerService.seekTo(progress);
    }

    public void resume() {
        if (playerService == null) {
            return;
        }

        playerService.resume();

        updatePlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    public void stopPlayback() {
        playerService.stop();

        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int i) {

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder)iBinder;
        // The binder is the in-process PlayerBinder, so the cast gives direct access to the
        // service object.
        playerService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
