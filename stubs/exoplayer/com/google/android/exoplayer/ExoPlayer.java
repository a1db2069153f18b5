/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player state machine without a media engine: prepare reports STATE_READY at once, and while
 * playWhenReady is set the position advances with the clock. No audio is produced.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new StandInPlayer();
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    int getBufferedPercentage();

    final class StandInPlayer implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long basePosition;
        private long playingSince;

        private void setState(final int newState) {
            state = newState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onPlayerStateChanged(playWhenReady, newState);
                    }
                }
            });
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            basePosition = 0;
            playingSince = SystemClock.elapsedRealtime();
            setState(STATE_READY);
        }

        @Override
        public void setPlayWhenReady(boolean play) {
            if (play == playWhenReady) {
                return;
            }
            basePosition = getCurrentPosition();
            playingSince = SystemClock.elapsedRealtime();
            playWhenReady = play;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onPlayWhenReadyCommitted();
                    }
                }
            });
            if (state != STATE_IDLE) {
                setState(state);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            basePosition = Math.max(0, positionMs);
            playingSince = SystemClock.elapsedRealtime();
        }

        @Override
        public void stop() {
            basePosition = getCurrentPosition();
            playWhenReady = false;
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            stop();
            listeners.clear();
        }

        @Override
        public long getCurrentPosition() {
            if (playWhenReady && state == STATE_READY) {
                return basePosition + SystemClock.elapsedRealtime() - playingSince;
            }
            return basePosition;
        }

        @Override
        public long getDuration() {
            return UNKNOWN_TIME;
        }

        @Override
        public long getBufferedPosition() {
            return getCurrentPosition();
        }

        @Override
        public int getBufferedPercentage() {
            return 0;
        }
    }
}
