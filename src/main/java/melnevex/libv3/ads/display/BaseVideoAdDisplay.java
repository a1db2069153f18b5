/*
 * Video display contract with view and click recorders that return a display, so a caller can
 * chain them right after construction.
 */
package melnevex.libv3.ads.display;

import android.app.Activity;

import melnevex.libv3.ads.AdNetwork;

public abstract class BaseVideoAdDisplay extends AdDisplay {

    public BaseVideoAdDisplay(AdNetwork network, Activity activity) {
        super(network, activity);
    }

    public abstract VideoAdDisplay recordClick(Activity activity);

    public abstract BaseVideoAdDisplay recordView(Activity activity);
}
