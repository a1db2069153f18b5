/*
 * Binds an API response whose payload is one AudioCatalogInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ItemListResponse extends ApiResponse<AudioCatalogInfo> {

}
