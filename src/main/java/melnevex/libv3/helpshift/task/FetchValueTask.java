package melnevex.libv3.helpshift.task;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.helpshift.model.ValueDataResponse;

import r.o.c.n.j_2;
import r.o.c.n.q_2;
import r.o.c.n.v_2;
import r.o.e.a.l_2;

/**
 * GET request that parses the response into a ValueDataResponse and uses token version 1.
 */
public class FetchValueTask extends BaseRestRequest<ValueDataResponse> {

    public FetchValueTask(final String url) {
        super(url, ValueDataResponse.class, StorageHelper.folderName);

        setTokenVersion(1);
    }

    /**
     * Sets both values to 60 000 ms (60 * 1000) on either of the two supported config types. Any
     * other config type is left unchanged.
     */
    private void applyTimeouts(l_2 rest) {
        j_2 config = rest.I();
        if (config instanceof q_2) {
            ((q_2) config).f(60 * 1000);
            ((q_2) config).h(60 * 1000);
        } else if (config instanceof v_2) {
            ((v_2) config).f(60 * 1000);
            ((v_2) config).h(60 * 1000);
        }
    }

    @Override
    public ValueDataResponse loadDataFromNetwork() throws Exception {
        // Timeouts are applied before the call so that they take effect for this request.
        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().j(getUrl(), ValueDataResponse.class);
    }
}
