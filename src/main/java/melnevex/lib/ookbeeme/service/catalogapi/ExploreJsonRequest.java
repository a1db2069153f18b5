/*
 * Fetches explore categories with one GET through the custom-header client and maps them to
 * ExploreCore; unlike CatalogPackageJsonRequest, it does no token refresh.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class ExploreJsonRequest extends AuthorizedRequest<ExploreCore> {

    public ExploreJsonRequest(String url) {
        super(ExploreCore.class, url, null);
    }

    @Override
    public ExploreCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ExploreCore.class);
    }
}
