/*
 * Events that AudioDownloader relays from its transfer and decrypt listeners to each registered
 * callback.
 */
package melnevex.lib.v3.audio.player.download;

public interface DownloadCallback {
    void onVerified();
    void onStart();
    void onPause();
    void onResume();
    void onData(byte[] buffer);
    void onStatus(AudioDownloader file,int percent);
    void onProgress(int state);
    void onFinish();
    void onReset();
}
