/*
 * Binds ApiResponse to the grouped magazine result, so code can name one concrete response class.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SearchBuffetMagResult extends ApiResponse<SearchBuffetMagGroupResult> {

}
