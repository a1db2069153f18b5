/*
 * Like request that GETs getUrl with the ID appended directly and parses a LikeResponse.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class LikeRequest extends BaseRestSpiceRequest<LikeResponse> {

    private String id;

    public LikeRequest(String url, String id) {
        super(url, LikeResponse.class);
        this.id = id;
    }

    @Override
    public LikeResponse loadDataFromNetwork() throws Exception {
        // A null ID appends the text null to the URL.
        return getCustomHeaderRest().getForObject(getUrl() + id, LikeResponse.class);
    }

}
