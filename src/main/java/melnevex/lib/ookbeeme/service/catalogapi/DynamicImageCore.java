/*
 * Typed response envelope whose payload is a DynamicImageInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DynamicImageCore extends ApiResponse<DynamicImageInfo> {

}
