/*
 * Binds the discount payment response to the shared envelope type, with DiscountInfo as its
 * payload.
 */
package melnevex.libv3.servicev4.purchase.request.discount;

import melnevex.lib.data.response.ResponseEnvelope;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountInfo;

public class DiscountPaymentRespondResult extends ResponseEnvelope<DiscountInfo> {
}
