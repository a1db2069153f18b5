/*
 * A common read-only view of an issue entry, so several record types can feed one other-issues
 * list.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.data;

public interface IssueData {
    String getCode();
    String getDescription();
    String getHeadCode();
    String getImageUrl();
    String getTitle();
    String getLinkUrl();
    boolean isMatureContent();
}
