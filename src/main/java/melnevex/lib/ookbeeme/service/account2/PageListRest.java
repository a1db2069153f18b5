/*
 * An ApiResponse whose payload is a PageList; AuthorPageListTask returns this type.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PageListRest extends ApiResponse<PageList> {
}
