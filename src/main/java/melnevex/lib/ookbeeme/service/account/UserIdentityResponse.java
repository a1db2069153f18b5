/*
 * Fixes ApiResponse's type parameter to UserIdentity, naming a concrete payload class.
 */
package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UserIdentityResponse extends ApiResponse<UserIdentity> {
}
