/*
 * ApiResponse envelope carrying a FacebookShareResult; FacebookShareTask returns it.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FacebookShareRequest extends ApiResponse<FacebookShareResult> {
	
}
