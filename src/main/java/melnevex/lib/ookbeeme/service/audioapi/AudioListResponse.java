/*
 * Binds ApiResponse to AudioTrackList, giving a concrete class to name for deserialization.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioListResponse extends ApiResponse<AudioTrackList> {
}
