package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.remote.response.DataResponse;

/**
 * Typed response for buffet audio search.
 */
public class SearchBuffetAudioResult extends DataResponse<SearchBuffetAudioInfo> {
}
