/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to a
 * CatalogListResponse. Exceptions go to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioInfoLoader extends BaseRestSpiceRequest<CatalogListResponse> {
    public AudioInfoLoader(String url) {
        super(url, CatalogListResponse.class);
    }


    @Override
    public CatalogListResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CatalogListResponse.class);
    }
}
