/*
 * Fetches the catalog widget list by a GET on the given URL through the custom-header client and
 * binds the JSON to CatalogWidgetListLoader; no authorization info is passed.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class CatalogWidgetLoader extends
        BaseRestSpiceRequest<CatalogWidgetListLoader> {
    public CatalogWidgetLoader(String url) {
        super(url, CatalogWidgetListLoader.class);
    }

    @Override
    public CatalogWidgetListLoader loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(getUrl(),
                CatalogWidgetListLoader.class);
    }

}
