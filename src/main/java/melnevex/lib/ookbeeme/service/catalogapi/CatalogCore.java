/*
 * API response whose data payload is one CatalogInfo; CatalogJsonRequest fetches it and caches it
 * as Gson JSON.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogCore extends ApiResponse<CatalogInfo> {
}
