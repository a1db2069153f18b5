/*
 * Fixes ApiResponse's payload to DetailOtherIssueList, giving the requests a concrete response
 * class.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailOtherIssueResult extends ApiResponse<DetailOtherIssueList> {
}
