/*
 * Typed response envelope whose payload is a CrossSaleInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CrossSaleCore extends ApiResponse<CrossSaleInfo> {

}
