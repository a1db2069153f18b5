/*
 * Binds ApiResponse to AudioBookInfo2, giving a concrete class to name for deserialization.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioBookInfoList extends ApiResponse<AudioBookInfo2> {
}
