/*
 * Started and bound service that owns one MediaPlayer, created in onCreate, and plays local files
 * by path. A start intent's path extra plays that file, resetting the player first if a file was
 * played before; PlaybackController then drives the player through the binder. The stopped flag
 * turns false only after a successful playFile and turns true again on reset or stop.
 */
package com.ixvavel.gapp.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayerService extends Service {

    private MediaPlayer mediaPlayer;
    private final IBinder binder = new PlayerBinder();
    private String currentPath;
    private boolean stopped = true;

    class PlayerBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void playFile(String path) {
        // A null path, or one that is not a regular file, is ignored and leaves currentPath
        // unchanged.
        if (path == null) {
            return;
        }

        File file = new File(path);

        if (!file.isFile()) {
            return;
        }

        this.currentPath = path;

        try {
            FileInputStream fis = new FileInputStream(path);
            // prepare runs synchronously while the stream is open, and only then is the stream
            // closed and playback started. Any IllegalStateException or IOException is only
            // printed, and stopped keeps its previous value.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            fis.close();
            mediaPlayer.start();
            stopped = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    public void resetPlayer() {
        mediaPlayer.reset();
        stopped = true;
    }

    public void seekTo(int progress) {
        mediaPlayer.seekTo(progress);
    }

    public void resume() {
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
        // Files ending in .tmp are deleted once playback stops, so such a file does not outlive
        // its playback.
        if (currentPath != null && currentPath.endsWith(".tmp")) {
            File f = new File(currentPath);
            f.delete();
        }

        stopped = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player rewinds to 0 and pauses. isPlaying turns false while
                // stopped stays false, and resume then plays from the start.
                mp.seekTo(0);
                mp.pause();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent.getStringExtra("path");
        if (path != null) {
            if (currentPath != null) {
                resetPlayer();
            }
            playFile(path);
        }
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }
}
