/*
 * Response body type: an ApiResponse whose items are ItemCountInfo entries.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ItemCountListLoader extends ApiResponse<ItemCountInfo> {

}
