/*
 * Response body type: an ApiResponse whose items are PromoPanel entries.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PromoPanelListLoader extends ApiResponse<PromoPanel> {

}
