/*
 * Fixes ApiResponse's type argument to StatusResponseLegacy, giving a plain class literal for
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.status.legacy;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CheckStatusResultLegacy extends ApiResponse<StatusResponseLegacy> {
}
