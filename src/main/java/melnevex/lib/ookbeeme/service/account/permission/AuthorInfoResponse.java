/*
 * Reply type whose data payload is an AuthorInfo.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorInfoResponse extends ApiResponse<AuthorInfo> {
}
