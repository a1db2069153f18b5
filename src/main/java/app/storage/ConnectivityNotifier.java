package app.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide listener list. Callbacks run while the lock is held, so a listener that adds or
 * removes listeners from another thread blocks.
 */
public class ConnectivityNotifier {
    public interface Listener {
        void onConnectivityChanged(boolean value);
    }

    private static ConnectivityNotifier instance = new ConnectivityNotifier();

    private List<Listener> listeners = new ArrayList<>();

    public static ConnectivityNotifier getInstance() {
        return instance;
    }

    // Notify all listeners
    public void notifyListeners(boolean value) {
        synchronized (listeners) {
            // Iterate over a snapshot so a listener may add or remove listeners during its
            // callback.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onConnectivityChanged(value);
            }
        }
    }

    // Add a listener
    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    // Remove a listener
    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
