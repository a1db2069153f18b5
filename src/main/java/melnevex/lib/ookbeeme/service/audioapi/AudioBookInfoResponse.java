/*
 * Binds an API response whose payload is a single AudioBookInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioBookInfoResponse extends ApiResponse<AudioBookInfo> {

}
