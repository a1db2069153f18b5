package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.api.response.BaseResponse;

/**
 * Response wrapper whose payload is the list of collections.
 */
public class CollectionLibraryCore extends BaseResponse<CollectionLibraryListInfos> {
}
