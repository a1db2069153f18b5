/*
 * Fetches subscriptions with an authorized GET and maps the JSON reply onto SubscriptionResponse.
 */
package melnevex.libv3.service.subscription;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;

public class SubscriptionRequest extends BaseRestRequest<SubscriptionResponse> {

    /**
     * Marks the request with token version 2 and the given access token; contentId goes to the
     * base request constructor.
     */
    public SubscriptionRequest(String url, String contentId, String accessToken) {
        super(url,SubscriptionResponse.class,contentId);
        setTokenVersion(2);
        setAuthorzieToken(accessToken);
    }

    @Override
    public SubscriptionResponse loadDataFromNetwork() throws Exception {
        SubscriptionResponse response = getCustomHeaderRest().getForObject(getUrl(), SubscriptionResponse.class);
        return response;
    }
}
