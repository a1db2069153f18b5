/*
 * Response body type: an ApiResponse whose items are CatalogWidgetInfo entries.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogWidgetListLoader extends ApiResponse<CatalogWidgetInfo> {

}
