/*
 * Fixes the ApiResponse payload type to SubscriptionPlans, the grouped plan lists.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubscriptionPlansResponse extends ApiResponse<SubscriptionPlans> {
    public SubscriptionPlansResponse() {
        super();
    }
}
