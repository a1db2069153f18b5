/*
 * Fetches user information with a GET through the custom-header REST template and maps the reply
 * to ResourceRequest. The request uses token version 2, with the given access token as the
 * authorize token.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class UserInfoTask extends BaseRestRequest<ResourceRequest> {
    public UserInfoTask(String bearerToken, String url, String accessToken) {
        super(bearerToken, ResourceRequest.class, url);
        setTokenVersion(2);
        setAuthorzieToken(accessToken);
    }

    @Override
    public ResourceRequest loadDataFromNetwork() throws Exception {
        String url = getUrl();
        ResourceRequest resourceRequest = getCustomHeaderRest().getForObject(url, ResourceRequest.class);
        return resourceRequest;
    }
}
