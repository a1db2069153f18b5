/*
 * Adapts a shop BookInfo to ContentInfo, passing most fields straight through. The content type is
 * supplied by the caller rather than read from the book, and it decides whether the author or the
 * publisher is reported.
 */
package melnevex.libv3.purchase.options.content;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.shop.BookInfo;

public class BookContentInfo implements ContentInfo {
    private BookInfo bookInfo;
    private ContentType contentType;
    private PriceItem priceItem;

    public BookContentInfo(BookInfo bookInfo, ContentType contentType) {
        this.bookInfo = bookInfo;
        this.contentType = contentType;
    }

    @Override
    public String getIssueName() {
        return bookInfo.getIssueName();
    }

    @Override
    public String getMagazineName() {
        // The magazine name is the book's title, while the issue name comes from its issue name.
        return bookInfo.getTitle();
    }

    @Override
    public String getIssueCode() {
        return bookInfo.getIssueCode();
    }

    @Override
    public String getParentCode() {
        return bookInfo.getParentCode();
    }

    @Override
    public String getHeadCode() {
        return bookInfo.getHeadCode();
    }

    @Override
    public String getAuthor() {
        // Magazines and newspapers report the publisher as their author; every other type, such as
        // a book, reports the actual author.
        if (contentType != ContentType.MAGAZINE && contentType != ContentType.NEWSPAPER) {
            return bookInfo.getAuthor();
        }
        return bookInfo.getPublisher();
    }

    @Override
    public String getCoverUrl() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isDisney() {
        return bookInfo.isDisney();
    }

    @Override
    public boolean isMarker() {
        return bookInfo.isMarker();
    }
}
