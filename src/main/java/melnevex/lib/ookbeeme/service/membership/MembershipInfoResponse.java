/*
 * Fixes ApiResponse's type parameter to MembershipInfo, naming a concrete payload class.
 */
package melnevex.lib.ookbeeme.service.membership;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MembershipInfoResponse extends ApiResponse<MembershipInfo> {

}
