/*
 * GETs a price URL built by PaymentRequestFactory and deserializes the reply into PriceInfoRequest
 * through the custom-header REST template.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PriceInfoTask extends BaseRestSpiceRequest<PriceInfoRequest> {
	
	public PriceInfoTask(String url) {
		super(url, PriceInfoRequest.class);
	}
	
	@Override
	public PriceInfoRequest loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(),PriceInfoRequest.class);
	}
}
