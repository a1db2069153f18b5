/*
 * Fetches a DetailReviewResult with a GET on the stored URL, sending no authorization token, and
 * maps it through the base request's rest client.
 */
package melnevex.libv3.servicev4.shop.detail.review;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;

public class DetailReviewRequest extends BaseRestRequest<DetailReviewResult> {
    public DetailReviewRequest(String url, String userAgent) {
        super(url, DetailReviewResult.class, userAgent);
    }

    @Override
    public DetailReviewResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailReviewResult.class);
    }
}
