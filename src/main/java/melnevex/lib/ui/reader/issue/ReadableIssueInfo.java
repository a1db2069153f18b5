/*
 * Issue info extended with the content type, an action-point origin flag, and whether viewing
 * started from a detail page.
 */
package melnevex.lib.ui.reader.issue;

import melnevex.lib.data.type.ContentType;

public interface ReadableIssueInfo extends IssueInfo {

    boolean isFromActionPoint ();
    void setIsFromActionPoint (boolean isFromActionPoint);

    ContentType getContentType();
    boolean isViewFromDetailPage();
}
