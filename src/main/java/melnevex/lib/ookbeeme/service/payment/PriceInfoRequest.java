/*
 * ApiResponse envelope for price lookups, carrying a PriceInfo2 with one-off and recurring prices.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PriceInfoRequest extends ApiResponse<PriceInfo2> {
	
}
