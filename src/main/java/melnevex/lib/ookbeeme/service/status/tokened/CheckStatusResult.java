/*
 * Fixes ApiResponse's type argument to StatusResponse, giving a plain class literal for
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.status.tokened;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CheckStatusResult extends ApiResponse<StatusResponse> {
}
