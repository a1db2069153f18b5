/*
 * Video request base: the constructor sets the ads type to VIDEO_REWARD once the shared fields are
 * filled, and concrete classes choose a view or finished-reward action type.
 */
package melnevex.libv3.ads.request;

import android.app.Activity;
import android.content.Context;

import melnevex.lib.data.ads.AdsParams;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ads.AdNetwork;
import melnevex.libv3.ads.AdType;

public abstract class BaseVideoAdRequest extends AdRequest {

    public BaseVideoAdRequest(Context context, UserLibraryInfo libraryInfo, AdNetwork providerType, Activity activity) {
        super(context, libraryInfo, providerType, activity);
        // Follows the super call because request is created inside the AdRequest constructor and
        // must exist before the ads type is written.
        configureRequest(request);
    }

    /**
     * Marks the request as a view event
     */
    public abstract AdRequest withViewEvent();

    /**
     * Marks the request as a finished reward event
     */
    public abstract AdRequest withFinishedEvent();

    @Override
    protected void configureRequest(AdsParams request) {
        request.setAdsType(AdType.VIDEO_REWARD.getCode());
    }
}
