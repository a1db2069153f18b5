/*
 * Same binding as CatalogPackageCore: an API response carrying a CatalogList, with no members of
 * its own.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.CatalogList;

public class CatalogPackageInfo extends ApiResponse<CatalogList> {
}
