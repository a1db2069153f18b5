/*
 * Binds an API response whose payload is a ShareInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ShareInfoResponse extends ApiResponse<ShareInfo> {

}
