/*
 * Typed response envelope whose payload is a ListDynamicStoreInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DynamicStoreCore extends ApiResponse<ListDynamicStoreInfo> {

}
