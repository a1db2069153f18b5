/*
 * Typed ApiResponse whose data is an AuthorizeInfo, the result PlatformLoginRequest parses.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorInfoResultWrapper extends ApiResponse<AuthorizeInfo> {

}
