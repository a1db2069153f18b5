/*
 * API response whose data payload is a CatalogDisneyInfo; CatalogDisneyJsonRequest fetches and
 * caches it.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogDisneyCore extends ApiResponse<CatalogDisneyInfo> {
}
