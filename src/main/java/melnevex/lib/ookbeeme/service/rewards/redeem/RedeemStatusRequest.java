/*
 * ApiResponse envelope carrying a RedeemStatus; RedeemStatusTask fetches it.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RedeemStatusRequest extends ApiResponse<RedeemStatus> {
	
}
