/*
 * Adapts a shop detail item to ContentInfo. The content type and the Disney flag are supplied by
 * the caller instead of being read from the detail. The issue name and the author both come from
 * the detail's author field, while the magazine name comes from the detail's issue name.
 */
package melnevex.libv3.purchase.options.content;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailParentBook;
import melnevex.libv3.shop.detail.issue.DetailItem;

import common.util.collection.CollectionUtils;

public class DetailContentInfo implements ContentInfo, Serializable {
    private DetailItem detail;
    private ContentType contentType;
    /**
     * Fixed at construction; isDisney returns this value, not anything held in the detail.
     */
    private boolean disney;

    public DetailContentInfo(DetailItem detail, ContentType contentType, boolean disneyContent) {
        this.detail = detail;
        this.contentType = contentType;
        this.disney = disneyContent;
    }

    @Override
    public String getIssueName() {
        return detail.getAuthor();
    }

    @Override
    public String getMagazineName() {
        return detail.getIssueName();
    }

    @Override
    public String getIssueCode() {
        return detail.getIssueCode();
    }

    @Override
    public String getParentCode() {
        // A parent code exists only when the detail data is a BookDetailInfo with at least one
        // parent book, and only the first parent's code is returned. Any other data type, or an
        // empty or null list, gives null.
        if (detail.getData() instanceof BookDetailInfo) {
            BookDetailInfo info = (BookDetailInfo) detail.getData();
            if (!CollectionUtils.isNullOrEmpty(info.getParentBooks())) {
                return ((BookDetailParentBook) info.getParentBooks().get(0)).getCode();
            }
        }
        return null;
    }

    @Override
    public String getHeadCode() {
        return detail.getHeadCode();
    }

    @Override
    public String getAuthor() {
        return detail.getAuthor();
    }

    @Override
    public String getCoverUrl() {
        return detail.getCoverUrl();
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isDisney() {
        return this.disney;
    }

    @Override
    public boolean isMarker() {
        return detail.isMarker();
    }
}
