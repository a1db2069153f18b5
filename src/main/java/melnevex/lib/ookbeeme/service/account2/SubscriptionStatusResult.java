package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the purchasable plan request.
 */
public class SubscriptionStatusResult extends ApiResponse<SubscriptionStatus> {

}
