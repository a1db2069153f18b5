/*
 * Callback that receives the MagazineIssueInfo of a selected issue.
 */
package melnevex.lib.v3.shelf;

import melnevex.lib.v3.data.MagazineIssueInfo;

public interface MagazineIssueListener {
    void onIssueSelected(MagazineIssueInfo issueInfo);
}
