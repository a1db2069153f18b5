/*
 * Posts to the last-page submit endpoint with the given token at token version 2 and maps the
 * reply to a SuccessResponse.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

public class SyncLatestPageSubmitRequest extends BaseRestRequest<SuccessResponse> {
    public SyncLatestPageSubmitRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,SuccessResponse.class, pVersionUrl);
        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // the request is posted with an empty body
        Map<String, Object> body = new HashMap<>();

        // The empty map is passed rather than null, so a body is still handed to the client's
        // converters.
        SuccessResponse resultObject = getCustomHeaderRest().postForObject(getUrl(), body, SuccessResponse.class);
        return resultObject;

    }
}
