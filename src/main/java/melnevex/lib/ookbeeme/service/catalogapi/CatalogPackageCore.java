/*
 * API response whose data payload is a CatalogList; it declares nothing beyond that type binding.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.CatalogList;

public class CatalogPackageCore extends ApiResponse<CatalogList> {
}
