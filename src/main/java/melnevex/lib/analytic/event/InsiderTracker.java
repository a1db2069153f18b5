/*
 * Forwards tag events and purchased-item records to the Insider SDK through one shared tracker
 * object, passing the calling activity with each call.
 */
package melnevex.lib.analytic.event;

import android.app.Activity;

import com.pelteno.insider.Insider;

public class InsiderTracker {

    private static InsiderTracker instance;

    /**
     * Creates the tracker on the first call and returns that same object on every later call.
     */
    public static InsiderTracker getInstance() {
        if (instance == null) {
            instance = new InsiderTracker();
        }
        return instance;
    }

    public void trackTag(Activity activity, String value) {
        Insider.Instance.tagEvent(activity, value);
    }

    public void trackPurchase(Activity activity, String id, String name, String category, String brand, String variant, double price, String iso) {
        Insider.Instance.trackPurchasedItems(activity, id, name, category, brand, variant, price, iso);
    }
}
