/*
 * Pairs a spice request with the callback for its result, both set once in the constructor.
 * SessionManager uses it to queue a request while a token refresh runs and send it later with the
 * same listener.
 */
package melnevex.libv3.service.session;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ResultCallback;

public class PendingRequest {
    private SpringAndroidSpiceRequest request;
    private ResultCallback listener;

    public PendingRequest(SpringAndroidSpiceRequest request, ResultCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    public ResultCallback getListener() {
        return listener;
    }

    public SpringAndroidSpiceRequest getRequest() {
        return request;
    }
}
