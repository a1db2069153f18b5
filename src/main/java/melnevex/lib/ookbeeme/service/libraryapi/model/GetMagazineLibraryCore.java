package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Response wrapper whose payload is the magazine library list.
 */
public class GetMagazineLibraryCore extends ResponseEnvelope<ListGetMagazineLibrary> {
}
