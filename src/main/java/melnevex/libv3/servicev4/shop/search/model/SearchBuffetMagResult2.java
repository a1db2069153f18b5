/*
 * Binds ApiResponse to a flat list of magazine metadata, the type that SearchBuffetMagRequest
 * fetches.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SearchBuffetMagResult2 extends ApiResponse<ListMetaMagazineInfo> {
}
