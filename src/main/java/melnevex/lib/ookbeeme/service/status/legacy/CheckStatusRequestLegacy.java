/*
 * Builds a status-check request whose constructor sets the cache key, token version 2, the access
 * token from authorizeInfo and an API key. It then POSTs an empty map through getCustomHeaderRest
 * and parses the reply as a CheckStatusResultLegacy.
 */
package melnevex.lib.ookbeeme.service.status.legacy;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class CheckStatusRequestLegacy extends BaseRestRequest<CheckStatusResultLegacy> {

    public CheckStatusRequestLegacy(String url, String cacheKey, String xApiKey, AuthorizeInfo authorizeInfo) {
        super(url, CheckStatusResultLegacy.class, cacheKey);
        setTokenVersion(2);
        // authorizeInfo must be non-null here; its access token is read once at construction, so
        // the string sent is fixed at that point.
        setAuthorzieToken(authorizeInfo.getAccessToken());
        setRestAPIKey(xApiKey);
    }

    @Override
    public CheckStatusResultLegacy loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), new HashMap<String, String>(), CheckStatusResultLegacy.class);
    }
}
