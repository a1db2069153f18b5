/*
 * Concrete video reward request: each event method sets the action type from an AdEvent code and
 * returns this for chaining into a request call.
 */
package melnevex.libv3.ads.request;

import android.app.Activity;
import android.content.Context;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ads.AdEvent;
import melnevex.libv3.ads.AdNetwork;

public class VideoAdRequest extends BaseVideoAdRequest {

    public VideoAdRequest(Context context, UserLibraryInfo libraryInfo, AdNetwork providerType, Activity activity) {
        super(context, libraryInfo, providerType, activity);
    }

    @Override
    public AdRequest withViewEvent() {
        request.setActionType(AdEvent.VIEW.getCode());
        return this;
    }

    @Override
    public AdRequest withFinishedEvent() {
        // The action type becomes 2, the FINISHED_REWARD code, replacing any view code set
        // earlier.
        request.setActionType(AdEvent.FINISHED_REWARD.getCode());
        return this;
    }
}
