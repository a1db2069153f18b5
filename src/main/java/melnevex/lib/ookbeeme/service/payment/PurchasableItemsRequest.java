/*
 * ApiResponse envelope whose payload is a PurchasableItemsResponse; PurchasableItemsTask returns
 * it.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchasableItemsRequest extends ApiResponse<PurchasableItemsResponse> {
    
}
