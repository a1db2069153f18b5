/*
 * Fetches dynamic image data with one GET through the custom-header client and maps it to
 * DynamicImageCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class DynamicImageJsonRequest extends BaseRestSpiceRequest<DynamicImageCore> {

    public DynamicImageJsonRequest(String url) {
        super(url, DynamicImageCore.class);
    }

    @Override
    public DynamicImageCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DynamicImageCore.class);
    }

}
