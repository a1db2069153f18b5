/*
 * Describes one authorized GET for a list of back issues. The constructor stores the purpose, URL,
 * access token and token version 2, and loadDataFromNetwork fetches the URL and binds the body to
 * DetailBackIssueResult.
 */
package melnevex.libv3.servicev4.shop.detail.backissue;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;

public class DetailBackIssueRequest extends BaseRestRequest<DetailBackIssueResult> {
    public DetailBackIssueRequest(String purpose, String url, String accessToken) {
        super(purpose, DetailBackIssueResult.class, url);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }
    @Override
    public DetailBackIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailBackIssueResult.class);
    }
}
