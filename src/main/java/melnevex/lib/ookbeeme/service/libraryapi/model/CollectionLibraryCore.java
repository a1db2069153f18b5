/*
 * Response envelope whose payload is the collection list, CollectionLibraryListInfos.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class CollectionLibraryCore extends ResponseEnvelope<CollectionLibraryListInfos> {
}
