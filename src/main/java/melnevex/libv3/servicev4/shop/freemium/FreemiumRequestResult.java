/*
 * Fixes ApiResponse's payload to FreemiumInfoList for the freemium request.
 */
package melnevex.libv3.servicev4.shop.freemium;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FreemiumRequestResult extends ApiResponse<FreemiumInfoList> {
}
