/*
 * Reply for BookSearchRequest holding one BookSearchItem; both overrides only delegate to the
 * parent.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookSearchResponse extends ApiResponse<BookSearchItem> {

    @Override
    public BookSearchItem getData() {
        return super.getData();
    }

    @Override
    public void setData(BookSearchItem data) {
        super.setData(data);
    }

}
