/*
 * Binds an API response whose payload is an AudioFileInfoList of files.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioFileListResponse extends ApiResponse<AudioFileInfoList> {

}
