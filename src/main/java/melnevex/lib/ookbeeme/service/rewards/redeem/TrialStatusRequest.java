package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Wrapper for rest
 */
public class TrialStatusRequest extends ApiResponse<TrialStatus> {
	
}
