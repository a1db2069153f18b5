/*
 * Fetches the user's purchase status with an authorized GET and maps the reply to a
 * PurchaseStatusList.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

/**
 * Request to get User Purchase Status
 */
public class PurchaseStatusRequest extends AuthorizedRequest<PurchaseStatusList>
{
    public PurchaseStatusRequest(String url, AuthorizeInfo authorizeInfo) {
        super(PurchaseStatusList.class, url, authorizeInfo);
    }

    @Override
    public PurchaseStatusList loadDataFromNetwork() throws Exception {
        // No result checking happens here; errors from the call propagate to the caller as
        // exceptions.
        return getAuthorRest().getForObject(getUrl(), PurchaseStatusList.class);
    }
}
