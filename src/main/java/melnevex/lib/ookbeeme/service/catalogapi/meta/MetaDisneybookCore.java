/*
 * API response whose payload is a ListMetaDisneybookInfo; MetaDisneybookJsonRequest returns it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MetaDisneybookCore extends ApiResponse<ListMetaDisneybookInfo>
{

}
