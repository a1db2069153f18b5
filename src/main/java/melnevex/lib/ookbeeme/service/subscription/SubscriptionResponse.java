/*
 * Sets the ApiResponse payload type to SubscriptionInfo2 for subscription replies.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubscriptionResponse extends ApiResponse<SubscriptionInfo2> {
}
