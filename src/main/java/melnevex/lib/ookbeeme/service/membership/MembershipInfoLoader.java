/*
 * Fetches membership info with an authorized GET. loadDataFromNetwork asks the client from
 * getAuthorRest() for getUrl() and reads the body into MembershipInfoResponse, the same class
 * passed to the superclass.
 */
package melnevex.lib.ookbeeme.service.membership;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class MembershipInfoLoader extends AuthorizedRequest<MembershipInfoResponse> {

    public MembershipInfoLoader(String url, AuthorizeInfo authorizeInfo) {
        super(MembershipInfoResponse.class, url, authorizeInfo);
    }

    @Override
    public MembershipInfoResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), MembershipInfoResponse.class);
    }
}
