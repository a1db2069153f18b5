/*
 * Typed ApiResponse carrying one TopchartPaymentMenuData tree root as its payload.
 */
package melnevex.libv3.servicev4.shop.topchart;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class TopchartPaymentMenuRequestResult extends ApiResponse<TopchartPaymentMenuData> {
}
