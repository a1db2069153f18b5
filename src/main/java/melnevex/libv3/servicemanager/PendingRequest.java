package melnevex.libv3.servicemanager;

import com.octo.android.robospice.g.l.a_2;

import melnevex.lib.ookbeeme.service.ResultCallback;

/**
 * Pairs a request object with its callback so the request can be replayed after authorization.
 */
public class PendingRequest {
    private a_2 spiceManager;
    private ResultCallback callback;

    public PendingRequest(a_2 manager, ResultCallback listener) {
        spiceManager = manager;
        callback = listener;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public a_2 getSpiceManager() {
        return spiceManager;
    }
}
