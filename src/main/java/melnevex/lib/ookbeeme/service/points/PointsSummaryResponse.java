/*
 * Fixes ApiResponse's type argument to PointsSummary, giving a plain class literal for
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.points;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PointsSummaryResponse extends ApiResponse<PointsSummary> {
}
