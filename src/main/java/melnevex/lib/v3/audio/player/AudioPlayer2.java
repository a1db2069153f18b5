/*
 * Contract for a player that is opened on a downloaded track, can be fed raw bytes through write,
 * and is then driven with MediaPlayer-style controls while reporting to a PlayerEvents listener.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public interface AudioPlayer2 {

    void open(Context context, final AudioDownloader file);

    void write(byte[] packet);

    public boolean isReady();

    public void clear();

    public void setListener(PlayerEvents listener);

    public String getPlayerName();

    public void start();

    public void stop();

    public int getCurrentPosition();

    public int getDuration();

    public boolean isPlaying();

    public void pause();

    public void seekTo(int pos);

    public void release();

    public long getPosition();
}
