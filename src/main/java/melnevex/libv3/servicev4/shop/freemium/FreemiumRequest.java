/*
 * Builds an authorized GET mapped into FreemiumRequestResult. The constructor attaches the token
 * with version 2, and loadDataFromNetwork fetches the stored URL.
 */
package melnevex.libv3.servicev4.shop.freemium;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class FreemiumRequest extends BaseRestRequest<FreemiumRequestResult> {

    public FreemiumRequest(final String url, final String userAgent, final String token) {
        super(url, FreemiumRequestResult.class, userAgent);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public FreemiumRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), FreemiumRequestResult.class);
    }
}
