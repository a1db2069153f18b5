/*
 * Holds a single process-wide MagazineActions listener in a lazily created singleton.
 * ExploreBaseFragment reads it each time it opens a browse dialog and passes it on.
 */
package melnevex.libv3.ui.base.explore;

public class ExploreListenerHolder {
    private static ExploreListenerHolder instance;
    private melnevex.libv3.download.callback.MagazineActions listener;

    public static ExploreListenerHolder getInstance() {
        // Creation is unsynchronised, so this should be called from one thread, such as the main
        // thread.
        if (instance == null) {
            instance = new ExploreListenerHolder();
        }

        return instance;
    }

    public void setListener(melnevex.libv3.download.callback.MagazineActions listener) {
        // A strong reference that is kept until another listener replaces it.
        this.listener = listener;
    }

    public melnevex.libv3.download.callback.MagazineActions getListener() {
        return listener;
    }

}
