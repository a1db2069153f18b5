/*
 * Builds an authorized GET mapped into DetailOtherIssueResult. The constructor passes URL, result
 * type and user agent to the base request, then sets the token with version 2; loadDataFromNetwork
 * fetches the stored URL.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;

public class DefailOtherIssueRequest extends BaseRestRequest<DetailOtherIssueResult> {

    public DefailOtherIssueRequest(final String url, final String userAgent, final String token) {
        super(url, DetailOtherIssueResult.class, userAgent);
        this.setAuthorzieToken(token);
        this.setTokenVersion(2);
    }

    @Override
    public DetailOtherIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(),DetailOtherIssueResult.class );
    }
}
