package melnevex.libv3.servicev4.purchase.request.discount;

import melnevex.lib.core.response.BaseResponse;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountInfo;

/**
 * Typed wrapper so the REST template can deserialize the DiscountInfo payload.
 */
public class DiscountPaymentRespondResult extends BaseResponse<DiscountInfo> {
}
