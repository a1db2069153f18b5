package melnevex.libv3.servicemanager;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ResultCallback;

/**
 * Pairs a request object with its callback so the request can be replayed after authorization.
 */
public class PendingRequest {
    private SpringAndroidSpiceRequest spiceManager;
    private ResultCallback callback;

    public PendingRequest(SpringAndroidSpiceRequest manager, ResultCallback listener) {
        spiceManager = manager;
        callback = listener;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public SpringAndroidSpiceRequest getSpiceManager() {
        return spiceManager;
    }
}
