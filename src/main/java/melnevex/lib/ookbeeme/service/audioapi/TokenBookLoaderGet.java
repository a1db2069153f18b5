package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

/**
 * Sends a request carrying a token and its version, with no body. The reply body is dropped and a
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
        // Sends a null body; any exception goes to the caller.
        getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class);
        return SuccessResponse.createSuccess();
    }
}
