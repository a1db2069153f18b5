/*
 * Describes an authorized GET for subscription purchase options. It is set up like the purchase
 * options request: it passes the token and token version 2 to the base request and maps the
 * response body onto PurchaseSubscriptionOptionsCore.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;

public class PurchaseSubscriptionRequest extends BaseRestRequest<PurchaseSubscriptionOptionsCore> {


    public PurchaseSubscriptionRequest(String url, String cacheKey, String authorzieToken) {
        super(url, PurchaseSubscriptionOptionsCore.class, cacheKey);
        this.setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public PurchaseSubscriptionOptionsCore loadDataFromNetwork() throws Exception {
        // Issues a GET to the constructor's URL, and the body becomes the subscription options
        // object.
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseSubscriptionOptionsCore.class);
    }
}
