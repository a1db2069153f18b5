/*
 * Binds the generic ApiResponse envelope to a DetailBackIssueList payload.
 */
package melnevex.libv3.servicev4.shop.detail.backissue.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailBackIssueResult extends ApiResponse<DetailBackIssueList> {
}
