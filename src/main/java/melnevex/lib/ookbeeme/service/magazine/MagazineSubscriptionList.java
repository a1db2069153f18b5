/*
 * Fixes the ApiResponse payload type to MagazineSubscription, giving request code a concrete class
 * to name.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineSubscriptionList extends ApiResponse<MagazineSubscription> {
    public MagazineSubscriptionList() {
        super();
    }
}
