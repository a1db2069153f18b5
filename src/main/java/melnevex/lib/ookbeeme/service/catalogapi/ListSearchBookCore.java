/*
 * Typed response envelope whose payload is a ListSearchBook.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ListSearchBookCore extends ApiResponse<ListSearchBook> {

}
