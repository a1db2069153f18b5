/*
 * Fixes the ApiResponse payload type to a single PurchaseStatus for PurchaseStatusRequest.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchaseStatusList extends ApiResponse<PurchaseStatus>
{
    public PurchaseStatusList() {
        super();
    }
}
