/*
 * Authorized GET of the permission record, with the reply mapped to AuthorInfoResponse through the
 * client from getAuthorRest.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class AuthorInfoRest extends AuthorizedRequest<AuthorInfoResponse> {
    public AuthorInfoRest(String url, AuthorizeInfo authorizeInfo) {
        super(AuthorInfoResponse.class, url, authorizeInfo);
    }

    @Override
    public AuthorInfoResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), AuthorInfoResponse.class);
    }
}
