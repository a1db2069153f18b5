/*
 * Declares the controls a playback engine exposes: setup and shutdown, running work on its player
 * thread, transport actions, loading a track at a cursor and track number, range and buffer
 * sizing, and listener registration.
 */
package melnevex.lib.v3.audio.player;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public interface PlaybackController {
    void initialize();
    void runOnPlayerThread(Runnable runnable);
    void setAudioStreamType(int streamType);
    void stopPlayback();
    void resumePlayback();
    void rewind();
    void setListener(MusicService.PlayerState listener);
    void setRange(long start, long end);
    void reset();

    void skipNext();
    void skipPrevious();
    void refresh();
    void setSize(int minBuffer, int maxBuffer);

    void flush();
    void shutdown();
    void onPause();
    void onPlay();
    void retry();

    void loadTrack(AudioDownloader track, int cursor, int trackNumber);
}
