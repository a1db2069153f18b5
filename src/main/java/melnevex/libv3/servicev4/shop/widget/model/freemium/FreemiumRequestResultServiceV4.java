/*
 * Fixes ApiResponse's type argument to FreemiumInfoListServiceV4 in a concrete class.
 */
package melnevex.libv3.servicev4.shop.widget.model.freemium;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FreemiumRequestResultServiceV4 extends ApiResponse<FreemiumInfoListServiceV4> {

}
