/*
 * Typed ApiResponse whose data is a PurchasableItemList; it is the JSON target of
 * PurchasableItemsRequest.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemList;

public class PurchasableItemsResult extends ApiResponse<PurchasableItemList> {
}
