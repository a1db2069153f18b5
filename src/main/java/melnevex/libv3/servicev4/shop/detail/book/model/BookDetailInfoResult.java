package melnevex.libv3.servicev4.shop.detail.book.model;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Typed envelope for one book detail, built on ResponseEnvelope instead of ApiResponse.
 */
public class BookDetailInfoResult extends ResponseEnvelope<BookDetailInfo> {
}
