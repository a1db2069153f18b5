/*
 * Holds one Otto event bus shared by every caller and creates it on first request.
 */
package melnevex.libv3.utilities;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** Lazily creates and keeps one shared instance. */
public class SharedInstanceHolder {

    private static Bus instance;

    private SharedInstanceHolder() {
    }

    public static Bus getInstance() {
        if (instance == null) {
            // ThreadEnforcer.MAIN makes the bus reject registrations and posts made off the main
            // thread.
            instance = new Bus(ThreadEnforcer.MAIN);
        }

        return instance;
    }
}
