/*
 * Publishes analytics events to registered observers through a lazily created shared Observable.
 */
package melnevex.lib.analytic;

import java.util.Observable;

public class AnalyticsNotifier extends Observable {
    private static AnalyticsNotifier instance;

    private AnalyticsNotifier() {

    }

    public static AnalyticsNotifier getInstance() {
        if (instance == null) {
            instance = new AnalyticsNotifier();
        }
        return instance;
    }


    /**
     * setChanged is needed first; without it, notifyObservers skips every observer.
     */
    public void publish(AnalyticEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
