/*
 * Sends a POST with no body, carrying the token and token version that the constructor sets on the
 * base request. The reply is dropped, and success is returned unless the call throws.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

public class TokenBookLoaderPost extends BaseRestRequest<SuccessResponse> {

    public TokenBookLoaderPost(String url, String baseUrl, String token, int version) {
        super(url, SuccessResponse.class, baseUrl);
        setAuthorzieToken(token);
        setTokenVersion(version);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class);
        return SuccessResponse.createSuccess();
    }
}
