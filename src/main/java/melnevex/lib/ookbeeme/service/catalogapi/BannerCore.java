/*
 * API response whose data payload is a ListBanner; BannerJsonRequest fetches it and caches it as
 * Gson JSON.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BannerCore extends ApiResponse<ListBanner> {
}
