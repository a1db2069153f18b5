/*
 * Network request that GETs the URL given at construction and deserializes the reply into
 * CreditCardResultRequest, using the template from getCustomHeaderRest.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class CreditCardTask extends BaseRestSpiceRequest<CreditCardResultRequest> {
	
	public CreditCardTask(String url) {
		super(url, CreditCardResultRequest.class);
	}
	
	@Override
	public CreditCardResultRequest loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), CreditCardResultRequest.class);
	}
	
}
