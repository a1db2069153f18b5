/*
 * Builds a status-check request with a cache key, token version 2, the access token from
 * authorizeInfo and an API key. It then POSTs an empty map through getCustomHeaderRest and parses
 * the reply as a CheckStatusResult.
 */
package melnevex.lib.ookbeeme.service.status.tokened;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class CheckStatusRequest extends BaseRestRequest<CheckStatusResult> {

    public CheckStatusRequest(String url, String cacheKey, String xApiKey, AuthorizeInfo authorizeInfo) {
        super(url, CheckStatusResult.class, cacheKey);
        setTokenVersion(2);
        // authorizeInfo must be non-null; the token string is taken once here, at construction.
        setAuthorzieToken(authorizeInfo.getAccessToken());
        setRestAPIKey(xApiKey);
    }

    @Override
    public CheckStatusResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), new HashMap<String, String>(), CheckStatusResult.class);
    }
}
