/*
 * Fetches a DetailRatingJson with a GET on the stored URL. Unlike the token-bearing requests here,
 * it sets no authorization token.
 */
package melnevex.libv3.servicev4.shop.detail.rating;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;

public class DetailRatingRequest extends BaseRestRequest<DetailRatingJson> {
    public DetailRatingRequest(String url, String userAgent) {
        super(url, DetailRatingJson.class, userAgent);
    }

    @Override
    public DetailRatingJson loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailRatingJson.class);
    }
}
