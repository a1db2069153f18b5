/*
 * Like the token-bearing other-issues request but sets no authorization token. loadDataFromNetwork
 * issues a GET on the stored URL and maps the body into the same DetailOtherIssueResult type.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;

public class UserAlsoBoughtRequest extends BaseRestRequest<DetailOtherIssueResult> {
    public UserAlsoBoughtRequest(final String url, final String userAgent) {
        super(url, DetailOtherIssueResult.class, userAgent);
    }

    @Override
    public DetailOtherIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(),DetailOtherIssueResult.class );
    }
}
