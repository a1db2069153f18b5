/*
 * Fetches subscription state with a GET through the header-bearing REST template from
 * BaseRestSpiceRequest, mapping the body into a SubscriptionResponse whose payload is
 * SubscriptionInfo2.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class SubscriptionRequest extends BaseRestSpiceRequest<SubscriptionResponse> {

    public SubscriptionRequest(String url) {
        super(url, SubscriptionResponse.class);
    }

    @Override
    public SubscriptionResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SubscriptionResponse.class);
    }
}
