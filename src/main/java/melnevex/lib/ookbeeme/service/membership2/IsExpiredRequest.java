/*
 * Fetches an account's expiry status with an authorized GET to the URL and lets the REST template
 * map the response body into an ExpiryStatusResponse; exceptions from getForObject reach the
 * caller.
 */
package melnevex.lib.ookbeeme.service.membership2;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;

public class IsExpiredRequest extends AuthorizedRequest<ExpiryStatusResponse> {

    public IsExpiredRequest(String url, AuthorizeInfo authorizeInfo) {
        super(ExpiryStatusResponse.class, url, authorizeInfo);
    }

    @Override
    public ExpiryStatusResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ExpiryStatusResponse.class);
    }

}
