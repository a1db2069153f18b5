/*
 * Fixes ApiResponse's payload to DetailReviewList for the review request.
 */
package melnevex.libv3.servicev4.shop.detail.review.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailReviewResult extends ApiResponse<DetailReviewList> {
}
