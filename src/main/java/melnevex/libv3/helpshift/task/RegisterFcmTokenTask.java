/*
 * Registers a push token with a service endpoint. The token given to the constructor is kept until
 * loadDataFromNetwork runs. That method wraps the token as the JSON body {"fcmToken": ...}, sets
 * 60-second timeouts on the template from getCustomHeaderRest, and then posts. The response text
 * is returned without parsing.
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

/**
 * Sends the push token with postForObject using token version 1, and returns the response as String.
 */
public class RegisterFcmTokenTask extends BaseRestRequest<String> {

    private String fcmToken;

    public RegisterFcmTokenTask(final String url, String fcmToken) {
        super(url, String.class, StorageHelper.folderName);

        this.fcmToken = fcmToken;

        setTokenVersion(1);
    }

    /**
     * The connect and read timeouts both become 60 000 ms; request factories of other types keep
     * their own settings.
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
        Map<String, String> params = new HashMap<>();
        // HashMap accepts a null value, so a null token is not rejected here and is still placed
        // under the "fcmToken" key.
        params.put("fcmToken", fcmToken);

        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().postForObject(getUrl(), params, String.class);
    }
}
