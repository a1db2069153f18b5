/*
 * Interstitial display contract: view and click recorders that return the display itself, so calls
 * can be chained after construction.
 */
package melnevex.libv3.ads.display;

import android.app.Activity;

import melnevex.libv3.ads.AdNetwork;

public abstract class BaseInterstitialAdDisplay extends AdDisplay {

    public BaseInterstitialAdDisplay(AdNetwork network, Activity activity) {
        super(network, activity);
    }

    public abstract BaseInterstitialAdDisplay recordClick(Activity activity);

    public abstract BaseInterstitialAdDisplay recordView(Activity activity);
}
