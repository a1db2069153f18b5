/*
 * Interstitial display tracker that tags each of its view and click events with "interstitial".
 */
package melnevex.libv3.ads.display;

import android.app.Activity;

import melnevex.libv3.ads.AdNetwork;

public class InterstitialAdDisplay extends BaseInterstitialAdDisplay {

    public InterstitialAdDisplay(AdNetwork network, Activity activity) {
        super(network, activity);
    }

    @Override
    protected String getDisplayType() {
        return "interstitial";
    }

    /**
     * Sends "ads-click" with value "interstitial" and returns this, so a factory-made display can
     * call recordView and then recordClick in one chain.
     */
    @Override
    public InterstitialAdDisplay recordClick(Activity activity) {
        trackClick(getDisplayType(), activity);
        return this;
    }

    @Override
    public InterstitialAdDisplay recordView(Activity activity) {
        trackView(getDisplayType(), activity);
        return this;
    }

    @Override
    public TransactionCallback createTransactionCallback() {
        return new TransactionCallback();
    }
}
