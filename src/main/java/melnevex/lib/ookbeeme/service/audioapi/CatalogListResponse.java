/*
 * Reply envelope carrying a CatalogItem payload through the shared ApiResponse.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogListResponse extends ApiResponse<CatalogItem> {

}
