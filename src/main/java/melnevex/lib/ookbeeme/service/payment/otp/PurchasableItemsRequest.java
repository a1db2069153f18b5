/*
 * GETs the purchasable items list from a fixed URL, with no msisdn or body, and maps the reply to
 * PurchasableItemsResult.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PurchasableItemsRequest extends BaseRestSpiceRequest<PurchasableItemsResult> {
    public PurchasableItemsRequest(String url) {
        super(url, PurchasableItemsResult.class);
    }

    @Override
    public PurchasableItemsResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchasableItemsResult.class);
    }

}
