/*
 * Reply envelope carrying a WidgetInfo2 payload through the shared ApiResponse.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class WidgetListResponse extends ApiResponse<WidgetInfo2> {

}
