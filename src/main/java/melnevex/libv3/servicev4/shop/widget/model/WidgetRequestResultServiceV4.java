/*
 * Fixes ApiResponse's type argument to WidgetInfoListServiceV4 in a concrete class.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class WidgetRequestResultServiceV4 extends ApiResponse<WidgetInfoListServiceV4> {
}
