package melnevex.lib.content;

import melnevex.lib.BaseLoader;
import melnevex.lib.data.type.ContentType;

/**
 * Queue entry for one issue; only the annotated issue code and format are marked for the base
 * class, the viewer and content type are not.
 */
public class IssueQueueItem extends f.o.a.e.a_2 {
    @f.o.a.c.a_2
    private  String issueCode;

    private BaseLoader viewer;


    private ContentType contentType;
    @f.o.a.c.a_2
    private ContentFormat2 format;
    public IssueQueueItem(String issueCode,ContentType contentType,BaseLoader viewer,ContentFormat2 format) {
        this.issueCode = issueCode;
        this.contentType = contentType;
        this.format = format;
        this.viewer = viewer;
    }

    /**
     * Swaps in a fresh loader from the current one and returns this item for chaining; the viewer
     * must be non-null.
     */
    public IssueQueueItem reload() {
        setViewer(viewer.recreate());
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
     * Leaves the viewer and content type null, so reload and getViewer callers must handle that.
     */
    public IssueQueueItem(String issueCode, ContentFormat2 format) {
        this.issueCode = issueCode;
        this.format = format;
    }


}
