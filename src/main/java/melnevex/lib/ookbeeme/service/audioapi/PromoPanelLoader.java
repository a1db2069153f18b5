/*
 * Fetches the promo panel list by a GET on the given URL through the custom-header client, with no
 * authorization info, binding it to PromoPanelListLoader.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PromoPanelLoader extends BaseRestSpiceRequest<PromoPanelListLoader> {
    public PromoPanelLoader(String url) {
        super(url, PromoPanelListLoader.class);
    }

    @Override
    public PromoPanelListLoader loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(getUrl(), PromoPanelListLoader.class);
    }

}
