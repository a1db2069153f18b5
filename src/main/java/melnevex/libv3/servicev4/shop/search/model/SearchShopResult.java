/*
 * Specializes ResponseEnvelope with SearchShopInfo as its payload, giving a concrete class that
 * the search response can be deserialized into.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class SearchShopResult extends ResponseEnvelope<SearchShopInfo> {
}
