/*
 * Binds ApiResponse to a ListPriceStoreInfo payload for payment-channel price responses.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PriceCore extends ApiResponse<ListPriceStoreInfo> {
}
