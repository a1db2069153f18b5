/*
 * Fetches the promo banner list by a GET on the given URL through the custom-header client, with
 * no authorization info, binding it to PromoBannerListLoader.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PromoBannerLoader extends BaseRestSpiceRequest<PromoBannerListLoader> {
    public PromoBannerLoader(String url) {
        super(url, PromoBannerListLoader.class);
    }

    @Override
    public PromoBannerListLoader loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(getUrl(), PromoBannerListLoader.class);
    }

}
