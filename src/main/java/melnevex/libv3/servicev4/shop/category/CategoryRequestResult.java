/*
 * Typed ApiResponse whose data payload is a CategoryWidgetList of category widgets.
 */
package melnevex.libv3.servicev4.shop.category;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CategoryRequestResult extends ApiResponse<CategoryWidgetList> {

}
