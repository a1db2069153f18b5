/*
 * Holds one display group of library items: its name, an issue count and the item list. The two
 * cover URLs are derived from the first two items of that list, not from the values passed to
 * their setters.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import java.util.List;

public class UserLibraryGroupItemInfo {

    private String groupName;
    private int issuesCount;
    private String leftCoverUrl;
    private String rightCoverUrl;
    private List<UserLibraryInfo> userLibraryInfos;

    public String getGroupName() {
        return groupName;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public String getLeftCoverUrl() {
        // Recomputed on every call, and the list must be set before calling. For example, a
        // one-item list gives that item's cover here, and getRightCoverUrl returns "".
        if ( userLibraryInfos.size() > 0 ) leftCoverUrl = userLibraryInfos.get(0).getCoverUrl();
        else leftCoverUrl = "";
        return leftCoverUrl;
    }

    public String getRightCoverUrl() {
        if ( userLibraryInfos.size() > 1 ) rightCoverUrl = userLibraryInfos.get(1).getCoverUrl();
        else rightCoverUrl = "";
        return rightCoverUrl;
    }

    public List<UserLibraryInfo> getUserLibraryInfos() {
        return userLibraryInfos;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }

    /**
     * Any value set here is replaced on the next getLeftCoverUrl call.
     */
    public void setLeftCoverUrl(String leftCoverUrl) {
        this.leftCoverUrl = leftCoverUrl;
    }

    public void setRightCoverUrl(String rightCoverUrl) {
        this.rightCoverUrl = rightCoverUrl;
    }

    public void setUserLibraryInfos(List<UserLibraryInfo> userLibraryInfos) {
        this.userLibraryInfos = userLibraryInfos;
    }
}
