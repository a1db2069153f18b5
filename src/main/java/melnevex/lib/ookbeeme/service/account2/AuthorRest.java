/*
 * Reply type whose data payload is an AuthorizeInfo.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorRest extends ApiResponse<AuthorizeInfo> {
}
