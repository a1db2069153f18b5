package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

/**
 * Sends a GET request carrying a token and its version. The reply body is dropped and a
 * success result is always returned.
 */
public class TokenBookLoaderGet extends BaseRestRequest<SuccessResponse> {

    public TokenBookLoaderGet(String url, String baseUrl, String token, int version) {
        super(url, SuccessResponse.class, baseUrl);
        setAuthorzieToken(token);
        setTokenVersion(version);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // Any exception goes to the caller.
        getCustomHeaderRest().getForObject(getUrl(), SuccessResponse.class);
        return SuccessResponse.createSuccess();
    }
}
