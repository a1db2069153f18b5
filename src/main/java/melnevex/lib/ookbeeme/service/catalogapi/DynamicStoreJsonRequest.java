/*
 * Fetches dynamic store entries with one GET through the custom-header client and maps them to
 * DynamicStoreCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class DynamicStoreJsonRequest extends BaseRestSpiceRequest<DynamicStoreCore> {

    public DynamicStoreJsonRequest(String url) {
        super(url, DynamicStoreCore.class);
    }

    @Override
    public DynamicStoreCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DynamicStoreCore.class);
    }

}
