/*
 * GETs a purchasable-items URL from PaymentRequestFactory and deserializes the reply into
 * PurchasableItemsRequest through the custom-header REST template.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PurchasableItemsTask extends BaseRestSpiceRequest<PurchasableItemsRequest> {
	
	public PurchasableItemsTask(String url) {
		super(url, PurchasableItemsRequest.class);
	}
	
	@Override
	public PurchasableItemsRequest loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), PurchasableItemsRequest.class);
	}
	
}
