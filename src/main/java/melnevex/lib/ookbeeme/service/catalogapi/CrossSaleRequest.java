/*
 * Fetches cross-sale data with one GET through the custom-header client and maps it to
 * CrossSaleCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class CrossSaleRequest extends BaseRestSpiceRequest<CrossSaleCore> {
    public CrossSaleRequest(String url) {
        super(url, CrossSaleCore.class);
    }

    @Override
    public CrossSaleCore loadDataFromNetwork() throws Exception {
        return  getCustomHeaderRest().getForObject(getUrl(), CrossSaleCore.class);
    }
}
