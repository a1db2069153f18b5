package melnevex.libv3.helpshift.task;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.helpshift.model.StatusResponse;

import r.o.c.n.j_2;
import r.o.c.n.q_2;
import r.o.c.n.v_2;
import r.o.e.a.l_2;

/**
 * Posts the given taskUrl as the "url" parameter to the base endpoint, and parses the reply into a
 * StatusResponse.
 */
public class FetchByUrlTask extends BaseRestRequest<StatusResponse> {

    /**
     * This field holds the URL passed as the parameter, not the endpoint. The endpoint comes from
     * getUrl().
     */
    private String url;

    public FetchByUrlTask(final String url, String taskUrl) {
        super(url, StatusResponse.class, StorageHelper.folderName);

        this.url = taskUrl;

        setTokenVersion(1);
    }

    /**
     * Applies a 60 000 ms timeout to both settings, but only for the q_2 and v_2 config types.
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
    public StatusResponse loadDataFromNetwork() throws Exception {
        applyTimeouts(getCustomHeaderRest());

        Map<String, String> params = new HashMap<>();
        params.put("url", this.url);
        return getCustomHeaderRest().E(getUrl(), params, StatusResponse.class);
    }
}
