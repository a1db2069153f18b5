/*
 * Typed ApiResponse whose data is a SubscriptionList from the magazine package; it has no members
 * of its own.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.magazine.SubscriptionList;

public class ResultWrapper extends ApiResponse<SubscriptionList> {

}
