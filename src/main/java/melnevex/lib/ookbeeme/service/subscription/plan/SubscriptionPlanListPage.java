/*
 * Fixes the ApiResponse payload type to SubscriptionPlanList, the payload
 * SubscriptionPlanListRequest returns.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubscriptionPlanListPage extends ApiResponse<SubscriptionPlanList>
{
    public SubscriptionPlanListPage() {
        super();
    }
}
