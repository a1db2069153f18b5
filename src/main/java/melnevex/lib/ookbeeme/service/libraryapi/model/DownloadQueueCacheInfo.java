/*
 * Caches a download-queue entry for one issue in one content type and format, stored in the
 * ORMLite table DownloadQueueCacheInfo. Content type, format and queue status are kept as ints and
 * converted on get and set through ContentType.parseType, ContentFormat2.fromCode and
 * DownloadQueueStatus. A new entry starts with the placeholder timestamp, progress 0 and status
 * None.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.type.ContentType;

@DatabaseTable(tableName = "DownloadQueueCacheInfo")
public class DownloadQueueCacheInfo {
    /**
     * Default queue timestamp, kept until a real one is set.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int downloadQueueCacheId;
    @DatabaseField
    private String issueCode;
    @DatabaseField
    private int contentTypeIntValue;
    @DatabaseField
    private int formatIntValue;
    @DatabaseField
    private String downloadQueueTimeStamp = dummyTimeStamp;
    @DatabaseField
    private int downloadQueueProgress = 0;
    @DatabaseField
    private int downloadQueueStatusIntValue = DownloadQueueStatus.None.getValue();

    public ContentType getContentType() {
        return ContentType.parseType(contentTypeIntValue);
    }

    public int getDownloadQueueProgress() {
        return downloadQueueProgress;
    }

    /**
     * Only Pause (1) and Queue (0) are recognised; every other value, None's -1 included, reads as
     * None.
     */
    public DownloadQueueStatus getDownloadQueueStatus() {
        if (DownloadQueueStatus.Pause.getValue() == downloadQueueStatusIntValue) {
            return DownloadQueueStatus.Pause;
        } else if (DownloadQueueStatus.Queue.getValue() == downloadQueueStatusIntValue) {
            return DownloadQueueStatus.Queue;
        } else {
            return DownloadQueueStatus.None;
        }
    }

    public String getDownloadQueueTimeStamp() {
        return downloadQueueTimeStamp;
    }

    public ContentFormat2 getFormat() {
        return ContentFormat2.fromCode(formatIntValue);
    }

    /**
     * Joins the generated row id, the content type int and the format code; for example row 7,
     * type 1 and format 2 give "7_1_2". The row id is 0 before insert.
     */
    public String getId() {
        return downloadQueueCacheId + "_" + contentTypeIntValue + "_" + formatIntValue;
    }

    public String getIssueCode() {
        return issueCode;
    }

    /**
     * Built from the issue code instead of the row id, so two rows for the same issue, type and
     * format give the same key; for example "ABC_1_2".
     */
    public String getSharePreferencesKey() {
        return getIssueCode() + "_" + getContentType().getIntValue() + "_" + getFormat().getCode();
    }

    public void setContentType(ContentType contentType) {
        this.contentTypeIntValue = contentType.getIntValue();
    }

    public void setDownloadQueueProgress(int downloadQueueProgress) {
        this.downloadQueueProgress = downloadQueueProgress;
    }

    public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
        this.downloadQueueStatusIntValue = downloadQueueStatus.getValue();
    }

    public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
        this.downloadQueueTimeStamp = downloadQueueTimeStamp;
    }

    public void setFormat(ContentFormat2 format) {
        this.formatIntValue = format.getCode();
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }
}
