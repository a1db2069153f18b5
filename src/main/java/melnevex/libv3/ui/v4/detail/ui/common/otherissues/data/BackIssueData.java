/*
 * Adapts a back-issue record to IssueData so back issues can appear in the same other-issues list
 * as other entries. The record's name serves as both title and description. No link or mature flag
 * is read from the record, so this class returns an empty link and false instead.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.data;

import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueInfo;

public class BackIssueData implements IssueData {

    private DetailBackIssueInfo backIssue;

    public BackIssueData(DetailBackIssueInfo backIssue) {
        this.backIssue = backIssue;
    }

    @Override
    public String getCode() {
        return backIssue.getCode();
    }

    @Override
    public String getDescription() {
        return backIssue.getName();
    }
    @Override
    public String getHeadCode() {
        return backIssue.get_HeadCode();
    }

    @Override
    public String getImageUrl() {
        return backIssue.getCoverImageUrl();
    }

    @Override
    public String getTitle() {
        return backIssue.getName();
    }

    @Override
    public String getLinkUrl() {
        return "";
    }

    @Override
    public boolean isMatureContent() {
        return false;
    }
}
