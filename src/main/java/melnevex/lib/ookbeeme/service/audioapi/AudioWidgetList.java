/*
 * Binds ApiResponse to AudioWidget, giving a concrete class to name for deserialization.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioWidgetList extends ApiResponse<AudioWidget> {
}
