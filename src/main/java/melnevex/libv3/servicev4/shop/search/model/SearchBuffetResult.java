package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.remote.response.DataResponse;

/**
 * Typed response for buffet book search.
 */
public class SearchBuffetResult extends DataResponse<SearchBuffetInfo> {
}
