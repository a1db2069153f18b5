/*
 * API response carrying a ListMetaAudioInfo; MetaAudioJsonRequest deserializes into this type.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MetaAudioCore extends ApiResponse<ListMetaAudioInfo>
{

}
