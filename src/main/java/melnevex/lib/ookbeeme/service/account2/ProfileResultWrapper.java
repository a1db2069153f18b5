/*
 * Typed ApiResponse whose data is a UserProfile; it adds no members of its own.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProfileResultWrapper extends ApiResponse<UserProfile> {

}
