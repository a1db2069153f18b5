/*
 * Typed response envelope whose payload is parsed as a CatalogInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogSkillLaneCore extends ApiResponse<CatalogInfo> {

}
