/*
 * Binds the generic API response wrapper to ApiResult for the reply to LibraryMetaRequest.
 */
package app.library.data;

import app.auth.api.ApiResult;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LibraryMetaResponse extends ApiResponse<ApiResult> {
}
