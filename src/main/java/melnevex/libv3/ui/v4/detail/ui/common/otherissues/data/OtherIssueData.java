/*
 * Adapts a DetailOtherIssueInfo to IssueData by forwarding every getter to the wrapped info.
 * Unlike BookOtherIssueData, it reports the info's own code and head code. The info is not
 * null-checked, so a null passed to the constructor fails on the first getter call.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.data;

import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public class OtherIssueData implements IssueData {
    private DetailOtherIssueInfo info;

    public OtherIssueData(DetailOtherIssueInfo info) {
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
        return info.getCode();
    }
    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getHeadCode() {
        return info.getHeadCode();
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
