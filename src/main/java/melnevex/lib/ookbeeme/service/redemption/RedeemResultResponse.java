/*
 * Fixes ApiResponse's type argument to RedeemResult, giving a plain class literal for
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RedeemResultResponse extends ApiResponse<RedeemResult> {
}
