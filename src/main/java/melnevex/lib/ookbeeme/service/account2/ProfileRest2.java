/*
 * Reply type whose data payload is a ValueResponse.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProfileRest2 extends ApiResponse<ValueResponse> {
}
