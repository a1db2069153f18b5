package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.data.response.BaseResponse;

/**
 * Search response envelope whose data is a SearchShopInfo.
 */
public class SearchShopResult extends BaseResponse<SearchShopInfo> {
}
