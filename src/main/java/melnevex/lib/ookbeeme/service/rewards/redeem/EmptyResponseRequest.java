/*
 * ApiResponse envelope whose payload type, EmptyResponse, has no fields.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class EmptyResponseRequest extends ApiResponse<EmptyResponse> {
	
}
