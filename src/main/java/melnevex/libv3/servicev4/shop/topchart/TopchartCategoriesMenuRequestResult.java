/*
 * Typed ApiResponse carrying one TopchartCategoriesMenuData menu as its payload.
 */
package melnevex.libv3.servicev4.shop.topchart;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class TopchartCategoriesMenuRequestResult extends ApiResponse<TopchartCategoriesMenuData> {
}
