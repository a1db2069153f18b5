/*
 * Fetches book issue data with one GET through the custom-header client; the body is mapped to
 * MetaBookCore, not to ListBookIssueCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class ListBookIssueInfoJsonRequest extends BaseRestSpiceRequest<MetaBookCore> {

    public ListBookIssueInfoJsonRequest(String url) {
        super(url, MetaBookCore.class);
    }

    @Override
    public MetaBookCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MetaBookCore.class);
    }

}
