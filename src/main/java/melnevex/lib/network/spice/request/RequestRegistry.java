package melnevex.lib.network.spice.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the requests that screens run outside a SpiceManager, so they stay known after the screen
 * that started them is gone. Cancelled requests are dropped on the next registration.
 */
public class RequestRegistry {
    private static RequestRegistry instance;

    private final List<SpringAndroidSpiceRequest<?>> requests = new ArrayList<>();

    public static synchronized RequestRegistry getInstance() {
        if (instance == null) {
            instance = new RequestRegistry();
        }
        return instance;
    }

    public synchronized void registerRequests(List<SpringAndroidSpiceRequest<?>> newRequests) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).isCancelled()) {
                requests.remove(i);
            }
        }
        requests.addAll(newRequests);
    }
}
