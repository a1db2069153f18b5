package melnevex.libv3.servicev4.shop.detail.book.model;

import melnevex.lib.network.response.DataResponse;

/**
 * Typed envelope for one book detail, built on DataResponse instead of ApiResponse.
 */
public class BookDetailInfoResult extends DataResponse<BookDetailInfo> {
}
