package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the issue download request.
 */
public class IssueDownloadResult extends ApiResponse<IssueDownloadData> {

}
