/*
 * Fetches one magazine issue by sending a GET to getUrl() through the base class's custom-header
 * REST client and converting the body into SchemeMagazineIssueInfoCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class SchemeMagazineIssueInfoJsonRequest extends BaseRestSpiceRequest<SchemeMagazineIssueInfoCore> {

    public SchemeMagazineIssueInfoJsonRequest(String token) {
        super(token, SchemeMagazineIssueInfoCore.class);
    }

    @Override
    public SchemeMagazineIssueInfoCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject( getUrl(), SchemeMagazineIssueInfoCore.class);
    }
}
