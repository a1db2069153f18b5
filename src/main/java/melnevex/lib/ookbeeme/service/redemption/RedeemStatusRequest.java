/*
 * Performs an authorized GET to the URL given at construction and deserializes the reply into a
 * RedeemStatusResponse, through the rest client returned by getAuthorRest.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedeemStatusRequest extends AuthorizedRequest<RedeemStatusResponse> {

    public RedeemStatusRequest(String url, AuthorizeInfo authorizeInfo) {
        super(RedeemStatusResponse.class, url, authorizeInfo);
    }

    @Override
    public RedeemStatusResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), RedeemStatusResponse.class);
    }
}
