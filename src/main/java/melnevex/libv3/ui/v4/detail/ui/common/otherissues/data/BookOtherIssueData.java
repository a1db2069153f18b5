/*
 * Adapts a DetailOtherIssueInfo to IssueData for book entries by passing each getter through to
 * the wrapped info. It differs from OtherIssueData in taking its code from the book code and in
 * having no head code.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.data;

import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public class BookOtherIssueData implements IssueData {
    private DetailOtherIssueInfo info;

    public BookOtherIssueData(DetailOtherIssueInfo info) {
        this.info = info;
    }

    @Override
    public String getLinkUrl() {
        return info.getLinkUrl();
    }

    @Override
    public boolean isMatureContent() {
        return info.isMatureContent();
    }

    @Override
    public String getCode() {
        return info.getBookCode();
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getHeadCode() {
        // Always null for books, so WrappedOtherIssueItem.getHeadCode passes null on for these
        // entries.
        return null;
    }

    @Override
    public String getImageUrl() {
        return info.getImageUrl();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }


}
