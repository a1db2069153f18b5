package com.ixvavel.gapp.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixvavel.gapp.audio.model.AudioItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.io.KeyedInputStream;

/**
 * Plays a lane's audio track. Actions: START (extra "audio", an AudioItem), TOGGLE_PLAY, SEEK
 * (extra "ms") and STOP. It broadcasts Started, then Playing every second with "current_position"
 * and "duration", Paused, and Closed, each with the "audio" extra. An encrypted track is decoded
 * with its key into the cache before it plays.
 */
public class AudioService extends Service {

    public static final String BROADCAST_STARTED = "com.ixvavel.gapp.audio.broadcast.Started";
    public static final String BROADCAST_PLAYING = "com.ixvavel.gapp.audio.broadcast.Playing";
    public static final String BROADCAST_PAUSED = "com.ixvavel.gapp.audio.broadcast.Paused";
    public static final String BROADCAST_CLOSED = "com.ixvavel.gapp.audio.broadcast.Closed";

    private static final long TICK_MS = 1000;

    private MediaPlayer player;
    private AudioItem current;
    private File decodedFile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                Intent intent = broadcast(BROADCAST_PLAYING);
                intent.putExtra("current_position", player.getCurrentPosition());
                intent.putExtra("duration", player.getDuration());
                sendBroadcast(intent);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("START".equals(action)) {
            start((AudioItem) intent.getSerializableExtra("audio"));
        } else if ("TOGGLE_PLAY".equals(action)) {
            togglePlay();
        } else if ("SEEK".equals(action)) {
            if (player != null) {
                player.seekTo(intent.getIntExtra("ms", 0));
            }
        } else if ("STOP".equals(action)) {
            close();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Intent broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("audio", current);
        return intent;
    }

    private void start(AudioItem item) {
        if (item == null) {
            return;
        }
        release();
        current = item;
        try {
            player = new MediaPlayer();
            player.setDataSource(playablePath(item));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendBroadcast(broadcast(BROADCAST_PAUSED));
                }
            });
            player.prepare();
            sendBroadcast(broadcast(BROADCAST_STARTED));
            player.start();
            handler.post(ticker);
        } catch (Exception e) {
            close();
        }
    }

    private String playablePath(AudioItem item) throws Exception {
        String path = item.getPath() != null ? item.getPath() : item.getSource();
        if (!item.isEncrypted()) {
            return path;
        }
        decodedFile = new File(getCacheDir(), "audio_" + Math.abs(path.hashCode()));
        InputStream in = new KeyedInputStream(new FileInputStream(path), item.getKey());
        OutputStream out = new FileOutputStream(decodedFile);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return decodedFile.getPath();
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(ticker);
            sendBroadcast(broadcast(BROADCAST_PAUSED));
        } else {
            player.start();
            handler.post(ticker);
        }
    }

    private void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        if (decodedFile != null) {
            decodedFile.delete();
            decodedFile = null;
        }
    }

    private void close() {
        release();
        sendBroadcast(broadcast(BROADCAST_CLOSED));
        current = null;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
