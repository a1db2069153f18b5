/*
 * API response whose payload is a ListMetaBookInfo; MetaBookJsonRequest returns this type.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MetaBookCore extends ApiResponse<ListMetaBookInfo>
{

}
