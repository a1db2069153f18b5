/*
 * Fetches a single value with a GET to the endpoint given at construction and maps the body to
 * ValueDataResponse, whose payload is a ValueData. Token version 1 is set in the constructor.
 * loadDataFromNetwork sets timeouts on the template from getCustomHeaderRest before it sends the
 * request.
 */
package melnevex.libv3.helpshift.task;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.helpshift.model.ValueDataResponse;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class FetchValueTask extends BaseRestRequest<ValueDataResponse> {

    public FetchValueTask(final String url) {
        super(url, ValueDataResponse.class, StorageHelper.folderName);

        setTokenVersion(1);
    }

    /**
     * Sets both the connect and read timeouts to 60 * 1000 = 60 000 ms; a request factory of any
     * other type is left unchanged.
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
    public ValueDataResponse loadDataFromNetwork() throws Exception {
        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().getForObject(getUrl(), ValueDataResponse.class);
    }
}
