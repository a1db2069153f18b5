/*
 * Holds one issue's queue entry: issue code, content type, current loader and format. Equality and
 * hashing use only the issue code and format, so entries match regardless of their loader.
 */
package melnevex.lib.content;

import melnevex.lib.BaseLoader;
import melnevex.lib.data.type.ContentType;

/**
 * Queue entry for one issue; only the issue code and format take part in equality,
 * the viewer and content type do not.
 */
public class IssueQueueItem {
    private  String issueCode;

    private BaseLoader viewer;


    private ContentType contentType;
    private ContentFormat2 format;
    public IssueQueueItem(String issueCode,ContentType contentType,BaseLoader viewer,ContentFormat2 format) {
        this.issueCode = issueCode;
        this.contentType = contentType;
        this.format = format;
        this.viewer = viewer;
    }

    /**
     * Swaps in the loader's next loader and returns this same item, so callers can reuse the
     * queued entry.
     */
    public IssueQueueItem reload() {
        setViewer(viewer.getNext());
        return this;
    }

    public BaseLoader getViewer() {
        return viewer;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public ContentFormat2 getFormat() {
        return format;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setViewer(BaseLoader viewer) {
        this.viewer = viewer;
    }

    /**
     * Leaves viewer and contentType null; the result still equals a full item with the same code
     * and format.
     */
    public IssueQueueItem(String issueCode, ContentFormat2 format) {
        this.issueCode = issueCode;
        this.format = format;
    }



    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IssueQueueItem)) {
            return false;
        }
        IssueQueueItem item = (IssueQueueItem) other;
        // Null issue codes compare equal to each other; formats are compared by reference as enum
        // constants.
        return (issueCode == null ? item.issueCode == null : issueCode.equals(item.issueCode)) && format == item.format;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike; the format's enum hash is
        // identity-based, so values differ between process runs.
        return (issueCode == null ? 0 : issueCode.hashCode()) * 31 + (format == null ? 0 : format.hashCode());
    }
}
