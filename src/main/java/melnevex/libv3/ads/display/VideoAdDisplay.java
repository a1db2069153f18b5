/*
 * Video display tracker that tags its view and reward events with "video"; each record call
 * returns this for chaining.
 */
package melnevex.libv3.ads.display;

import android.app.Activity;

import melnevex.libv3.ads.AdNetwork;

public class VideoAdDisplay extends BaseVideoAdDisplay {

    public VideoAdDisplay(AdNetwork network, Activity activity) {
        super(network, activity);
    }

    @Override
    protected String getDisplayType() {
        return "video";
    }

    @Override
    public VideoAdDisplay recordClick(Activity activity) {
        trackFinishedReward(getDisplayType(), activity);
        return this;
    }

    @Override
    public VideoAdDisplay recordView(Activity activity) {
        // Sends "ads-view" with value "video" through the shared helper in AdDisplay.
        trackView(getDisplayType(), activity);
        return this;
    }

    @Override
    public TransactionCallback createTransactionCallback() {
        // Each call yields a new callback bound to this display.
        return new TransactionCallback();
    }
}
