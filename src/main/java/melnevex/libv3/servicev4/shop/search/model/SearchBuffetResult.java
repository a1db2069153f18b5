/*
 * Binds ResponseEnvelope to SearchBuffetInfo, giving the buffet search request one concrete class
 * to pass.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class SearchBuffetResult extends ResponseEnvelope<SearchBuffetInfo> {
}
