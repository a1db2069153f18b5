/*
 * Pairs a Spring Android spice request with the callback for its result. This lets
 * AuthRefreshManager hold the pair while the token is refreshed and send it afterwards.
 */
package melnevex.libv3.servicemanager;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ResultCallback;

public class PendingRequest<T> {
    private SpringAndroidSpiceRequest<T> spiceManager;
    private ResultCallback<T> callback;

    public PendingRequest(SpringAndroidSpiceRequest<T> manager, ResultCallback<T> listener) {
        spiceManager = manager;
        callback = listener;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public SpringAndroidSpiceRequest<T> getSpiceManager() {
        return spiceManager;
    }
}
