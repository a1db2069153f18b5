/*
 * Posts a URL to a service endpoint and reads back a StatusResponse. The constructor's first
 * argument is the endpoint handed to BaseRestRequest. The second argument is kept and sent as the
 * JSON body {"url": ...}. Token version 1 is set before any request runs. loadDataFromNetwork
 * first sets timeouts on the template from getCustomHeaderRest and then posts with it.
 */
package melnevex.libv3.helpshift.task;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.helpshift.model.StatusResponse;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class FetchByUrlTask extends BaseRestRequest<StatusResponse> {

    /**
     * Holds the taskUrl argument, not the endpoint: this is the value posted, while getUrl() gives
     * the endpoint.
     */
    private String url;

    public FetchByUrlTask(final String url, String taskUrl) {
        super(url, StatusResponse.class, StorageHelper.folderName);

        this.url = taskUrl;

        setTokenVersion(1);
    }

    /**
     * Applies a 60 000 ms timeout to both settings, but only for the HttpComponentsClientHttpRequestFactory and SimpleClientHttpRequestFactory config types.
     */
    private void applyTimeouts(RestTemplate rest) {
        ClientHttpRequestFactory config = rest.getRequestFactory();
        if (config instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) config).setConnectTimeout(60 * 1000);
            ((HttpComponentsClientHttpRequestFactory) config).setReadTimeout(60 * 1000);
        } else if (config instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) config).setConnectTimeout(60 * 1000);
            ((SimpleClientHttpRequestFactory) config).setReadTimeout(60 * 1000);
        }
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        applyTimeouts(getCustomHeaderRest());

        // A single-key map is serialized as the request body; for example, taskUrl "abc" gives the
        // body {"url":"abc"}.
        Map<String, String> params = new HashMap<>();
        params.put("url", this.url);
        return getCustomHeaderRest().postForObject(getUrl(), params, StatusResponse.class);
    }
}
