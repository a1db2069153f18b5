package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.api.response.BaseResponse;

/**
 * Response wrapper whose payload is the magazine library list.
 */
public class GetMagazineLibraryCore extends BaseResponse<ListGetMagazineLibrary> {
}
