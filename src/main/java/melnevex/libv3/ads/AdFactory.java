/*
 * Creates a new ad display tracker or ad server request on each call, passing the arguments
 * straight through. Creating one already has side effects. A display sends a network analytics
 * event as soon as it is built. A request starts its own spice manager and fills its parameters
 * from the user session and the given library info in its constructor.
 */
package melnevex.libv3.ads;

import android.app.Activity;
import android.content.Context;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ads.display.InterstitialAdDisplay;
import melnevex.libv3.ads.display.VideoAdDisplay;
import melnevex.libv3.ads.request.InterstitialAdRequest;
import melnevex.libv3.ads.request.VideoAdRequest;

/**
 * AdFactory creates the display trackers and the server requests of ads
 */
public class AdFactory {

    public InterstitialAdDisplay createInterstitialDisplay(AdNetwork network, Activity activity) {
        return new InterstitialAdDisplay(network, activity);
    }

    public InterstitialAdRequest createInterstitialRequest(Context context, UserLibraryInfo libraryInfo, AdNetwork providerType, Activity activity) {
        return new InterstitialAdRequest(context, libraryInfo, providerType, activity);
    }

    public VideoAdRequest createVideoRequest(Context context, UserLibraryInfo libraryInfo, AdNetwork providerType, Activity activity) {
        return new VideoAdRequest(context, libraryInfo, providerType, activity);
    }

    public VideoAdDisplay createVideoDisplay(AdNetwork network, Activity activity) {
        return new VideoAdDisplay(network, activity);
    }
}
