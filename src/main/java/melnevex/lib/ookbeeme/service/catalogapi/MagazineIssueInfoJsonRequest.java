/*
 * Fetches one magazine issue: loadDataFromNetwork requests the URL given at construction through
 * the custom-header REST client and maps the response body to MagazineIssueCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MagazineIssueInfoJsonRequest extends BaseRestSpiceRequest<MagazineIssueCore> {
    public MagazineIssueInfoJsonRequest(String url) {
        super(url, MagazineIssueCore.class);
    }
    @Override
    public MagazineIssueCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MagazineIssueCore.class);
    }
}
