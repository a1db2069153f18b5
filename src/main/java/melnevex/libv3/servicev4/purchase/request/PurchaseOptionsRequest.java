/*
 * Describes an authorized GET for purchase options. The constructor stores the token and sets
 * token version 2 on the base request, and the network load maps the response body onto
 * PurchaseOptionsCore.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;

public class PurchaseOptionsRequest extends BaseRestRequest<PurchaseOptionsCore> {

    public PurchaseOptionsRequest(String url, String cacheKey, String authorzieToken) {
        super(url, PurchaseOptionsCore.class, cacheKey);
        this.setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public PurchaseOptionsCore loadDataFromNetwork() throws Exception {
        // Issues a GET to the URL given to the constructor through the base class's header-aware
        // REST client.
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseOptionsCore.class);
    }
}
