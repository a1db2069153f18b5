/*
 * Fetches magazine issues with one GET through the custom-header client and maps them to
 * ListMagazineIssueCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class ListMagazineIssueInfoJsonRequest extends BaseRestSpiceRequest<ListMagazineIssueCore> {

    public ListMagazineIssueInfoJsonRequest(String url) {
        super(url, ListMagazineIssueCore.class);
    }

    @Override
    public ListMagazineIssueCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ListMagazineIssueCore.class);
    }

}
