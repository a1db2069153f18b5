package melnevex.libv3.servicev4.price.paysbuy.model;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * POJO for Paysbuy price fetching.
 */
public class PaysbuyPriceFetchResponseResult extends ResponseEnvelope<PaysbuyPriceFetchResponseListInfo> {
}
