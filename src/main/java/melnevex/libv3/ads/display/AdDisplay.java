/*
 * Shared analytics reporting for ad displays. Every event goes through one analytics application
 * with the same two leading tags, then an event name and a value. Subclasses supply the display
 * type and turn view or click calls into these events. The inner callback reports which
 * transaction type was chosen. Building any display sends a network event at once.
 */
package melnevex.libv3.ads.display;

import android.app.Activity;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.ads.AdEvent;
import melnevex.libv3.ads.AdNetwork;
import melnevex.libv3.ads.TransactionListener;
import melnevex.libv3.ads.TransactionType;

public abstract class AdDisplay {

    /**
     * The cast throws ClassCastException if the configured context is not an AnalyticsApplication.
     * Field initializers run before the constructor body, so this is set before the network event
     * is sent.
     */
    private final AnalyticsApplication analytics = (AnalyticsApplication) AppConfig.getInstance().getContext();

    public AdDisplay(AdNetwork network, Activity activity) {
        trackNetwork(network.getLabel(), activity);
    }

    protected abstract String getDisplayType();

    protected abstract TransactionCallback createTransactionCallback();

    protected void trackTransactionType(String transactionType, Activity activity) {
        analytics.sendEventWithTag("ads-display", "ads-display-info", "ads-transaction-type", transactionType, activity);
    }

    protected void trackNetwork(String network, Activity activity) {
        analytics.sendEventWithTag("ads-display", "ads-display-info", "ads-network", network, activity);
    }

    protected void trackClick(String adType, Activity activity) {
        analytics.sendEventWithTag("ads-display", "ads-display-info", AdEvent.CLICK.getLabel(), adType, activity);
    }

    protected void trackView(String adType, Activity activity) {
        analytics.sendEventWithTag("ads-display", "ads-display-info", AdEvent.VIEW.getLabel(), adType, activity);
    }

    protected void trackFinishedReward(String adType, Activity activity) {
        analytics.sendEventWithTag("ads-display", "ads-display-info", AdEvent.FINISHED_REWARD.getLabel(), adType, activity);
    }

    /**
     * Inner and non-static, so each callback reports through its own display's analytics. For
     * example, onExtend sends "ads-transaction-type" with "extend".
     */
    public class TransactionCallback extends TransactionListener {

        @Override
        public void onNormal(Activity activity) {
            trackTransactionType(TransactionType.NORMAL.getLabel(), activity);
        }

        @Override
        public void onExtend(Activity activity) {
            trackTransactionType(TransactionType.EXTEND.getLabel(), activity);

        }

        @Override
        public void onRequestExtend(Activity activity) {
            trackTransactionType(TransactionType.REQUEST_EXTEND.getLabel(), activity);
        }
    }
}
