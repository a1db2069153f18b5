/*
 * Fixes ApiResponse's type argument to IdList, giving a plain class literal for deserialization.
 */
package melnevex.lib.ookbeeme.service.ids;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class IdListResponse extends ApiResponse<IdList> {
}
