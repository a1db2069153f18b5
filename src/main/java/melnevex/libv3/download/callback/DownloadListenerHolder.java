/*
 * Process-wide holder for a single MagazineActions listener, which is null until set. setListener
 * and replaceListener both overwrite it, and getListener and getCurrentListener both return it.
 */
package melnevex.libv3.download.callback;

public class DownloadListenerHolder {

    private static DownloadListenerHolder instance;

    private MagazineActions listener;

    public static DownloadListenerHolder getInstance() {
        if (instance == null) {
            instance = new DownloadListenerHolder();
        }

        return instance;
    }

    public void setListener(MagazineActions listener) {
        this.listener = listener;
    }

    public MagazineActions getListener() {
        return listener;
    }

    public MagazineActions getCurrentListener() {
        return listener;
    }

    public void replaceListener(MagazineActions listener) {
        this.listener = listener;
    }

}
