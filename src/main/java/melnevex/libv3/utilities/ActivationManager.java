/*
 * Holds one process-wide on/off flag and a single listener, and notifies that listener when
 * activation happens. A listener registered after activation is notified at once, so it never
 * misses an earlier activate call.
 */
package melnevex.libv3.utilities;

public class ActivationManager {

    private static ActivationManager instance;
    private ActivationListener listener;
    private boolean active = false;

    private ActivationManager() {

    }

    public static ActivationManager getInstance() {
        if (instance == null) {
            instance = new ActivationManager();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        this.active = true;
        if (listener != null)
            listener.onActivated();
    }

    /**
     * Clears the flag without calling the listener, so only activation is ever reported.
     */
    public void deactivate() {
        this.active = false;
    }

    public void setListener(ActivationListener listenerListener) {
        this.listener =listenerListener;
        if (active && this.listener != null)
            listener.onActivated();
    }

    public interface ActivationListener {
        public void onActivated();
    }

}
