/*
 * Response body type: an ApiResponse whose items are PromoBanner entries.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PromoBannerListLoader extends ApiResponse<PromoBanner> {

}
