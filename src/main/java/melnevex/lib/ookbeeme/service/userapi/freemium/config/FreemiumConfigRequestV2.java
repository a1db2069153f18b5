/*
 * Fetches the freemium config with a GET and maps the reply to FreemiumConfigResult. The
 * constructor hands the url, result type and file name to BaseRestRequest. It then applies the
 * token, the token version and baseRestApiUrl through setRestAPIKey, all before any network call.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class FreemiumConfigRequestV2 extends BaseRestRequest<FreemiumConfigResult> {


    public FreemiumConfigRequestV2(String url, String authorizeToken, String flieName, String baseRestApiUrl, int tokenVersion) {
        super(url, FreemiumConfigResult.class, flieName);
        setAuthorzieToken(authorizeToken);
        setTokenVersion(tokenVersion);
        setRestAPIKey(baseRestApiUrl);
    }

    @Override
    public FreemiumConfigResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), FreemiumConfigResult.class);
    }

}
