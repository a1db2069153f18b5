/*
 * Response body type: an ApiResponse whose items are DataList objects.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class WidgetGroupListLoader extends ApiResponse<DataList> {

}
