/*
 * Binds ApiResponse to AudioBookDetail, giving a concrete class to name for deserialization.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioBookDetailList extends ApiResponse<AudioBookDetail> {
}
