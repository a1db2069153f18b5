/*
 * Commands to start, pause, resume or cancel a download.
 */
package melnevex.libv3.download.callback;

public interface DownloadController {

    void onStart();

    void onPause();

    void onResume();

    void cancel();

}
