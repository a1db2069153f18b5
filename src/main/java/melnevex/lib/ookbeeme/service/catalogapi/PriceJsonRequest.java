/*
 * RoboSpice request that GETs the given URL through the custom-header REST template and maps the
 * response into a PriceCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PriceJsonRequest extends BaseRestSpiceRequest<PriceCore> {
    public PriceJsonRequest(String url) {
        super(url, PriceCore.class);
    }

    @Override
    public PriceCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl() , PriceCore.class);
    }
}
