/*
 * Builds an authorized GET whose body is mapped into ObAudioWidgetCoreRequestResult. The
 * constructor passes URL, result type and user agent to the base request, then sets the token with
 * version 2 before any load.
 */
package melnevex.libv3.servicev4.shop.feature.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;

public class FeatureWIdgetRequest extends BaseRestRequest<ObAudioWidgetCoreRequestResult> {

    public FeatureWIdgetRequest(final String url, final String userAgent, final String token) {
        super(url, ObAudioWidgetCoreRequestResult.class, userAgent);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ObAudioWidgetCoreRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ObAudioWidgetCoreRequestResult.class);
    }
}
