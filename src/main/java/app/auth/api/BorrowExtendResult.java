package app.auth.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Answer to a borrow extension: the envelope with its ApiResult.
 */
public class BorrowExtendResult extends ApiResponse<ApiResult> {
}
