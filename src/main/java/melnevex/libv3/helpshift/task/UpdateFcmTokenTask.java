/*
 * Sends a push token to the endpoint passed in, with the same body and settings as
 * RegisterFcmTokenTask. The token is wrapped as {"fcmToken": ...}, and token version 1 is set at
 * construction. Connect and read timeouts of 60 seconds are set on the template from
 * getCustomHeaderRest, and the response is returned as an unparsed String.
 */
package melnevex.libv3.helpshift.task;

import java.util.HashMap;
import java.util.Map;


import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class UpdateFcmTokenTask extends BaseRestRequest<String> {

    private String fcmToken;

    public UpdateFcmTokenTask(final String url, String fcmToken) {
        super(url, String.class, StorageHelper.folderName);

        this.fcmToken = fcmToken;
        setTokenVersion(1);
    }

    /**
     * 60 * 1000 ms = 60 000 ms, one minute, for each timeout; factories of other types keep their
     * own settings.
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
    public String loadDataFromNetwork() throws Exception {
        // The map is built before the timeouts are applied; the order has no effect, since both
        // steps finish before the post is sent.
        Map<String, String> params = new HashMap<>();
        params.put("fcmToken", fcmToken);

        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().postForObject(getUrl(), params, String.class);
    }
}
