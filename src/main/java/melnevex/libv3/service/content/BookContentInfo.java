/*
 * Adapts a shop book to ContentInfo. The cover URL and issue name come straight from the wrapped
 * BookInfo.
 */
package melnevex.libv3.service.content;

import melnevex.libv3.service.shop.BookInfo;

public class BookContentInfo implements ContentInfo {
    private BookInfo book;

    public BookContentInfo(BookInfo book) {
        this.book = book;
    }

    public BookInfo getBook() {
        return book;
    }

    @Override
    public String getCoverUrl() {
        return book.getCoverUrl();
    }

    @Override
    public String getIssueName() {
        return book.getIssueName();
    }
}
