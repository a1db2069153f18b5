package melnevex.libv3.service.session;

import com.octo.android.robospice.g.l.a_2;

import melnevex.lib.ookbeeme.service.ResultCallback;

/**
 * A request paired with its callback, kept so it can be sent later.
 */
public class PendingRequest {
    private a_2 request;
    private ResultCallback listener;

    public PendingRequest(a_2 request, ResultCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    public ResultCallback getListener() {
        return listener;
    }

    public a_2 getRequest() {
        return request;
    }
}
