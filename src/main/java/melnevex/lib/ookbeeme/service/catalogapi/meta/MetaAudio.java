/*
 * Typed API response whose payload is a ListMetaAudioInfo of audio items.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MetaAudio extends ApiResponse<ListMetaAudioInfo> {
}
