package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the promotion request; its payload is the promotion to share.
 */
public class ShareInfoResult extends ApiResponse<ShareInfo2> {

}
