/*
 * Read-status request that GETs getUrl with the ID appended and parses a ReadStatusResponse.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class ReadStatusRequest extends BaseRestSpiceRequest<ReadStatusResponse> {

    private String id;

    public ReadStatusRequest(String url, String id) {
        super(url, ReadStatusResponse.class);
        this.id = id;
    }

    @Override
    public ReadStatusResponse loadDataFromNetwork() throws Exception {
        // Concatenation adds no separator, so getUrl must already end where the ID belongs.
        return getCustomHeaderRest().getForObject(getUrl() + id, ReadStatusResponse.class);
    }

}
