/*
 * Fetches a page of subscription plans with an authorized GET and maps the reply to a
 * SubscriptionPlanListPage.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

/**
 * Request to get List of Subscription Plan
 */
public class SubscriptionPlanListRequest extends AuthorizedRequest<SubscriptionPlanListPage>
{
    public SubscriptionPlanListRequest(String url, AuthorizeInfo authorizeInfo) {
        super(SubscriptionPlanListPage.class, url, authorizeInfo);
    }

    @Override
    public SubscriptionPlanListPage loadDataFromNetwork() throws Exception {
        // The whole body is mapped in one step; errors from the call propagate to the caller as
        // exceptions.
        return getAuthorRest().getForObject(getUrl(), SubscriptionPlanListPage.class);
    }
}
