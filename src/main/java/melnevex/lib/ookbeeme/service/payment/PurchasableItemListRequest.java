/*
 * ApiResponse envelope whose payload is a PurchasableItemList.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchasableItemListRequest extends ApiResponse<PurchasableItemList> {
	
	
}
