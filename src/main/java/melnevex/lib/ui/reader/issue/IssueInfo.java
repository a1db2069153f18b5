/*
 * Describes one magazine issue: codes, titles, author, cover URL, publish and library-added dates,
 * permission level and kind. It keeps separate maximum and current sizes for cover and content,
 * percent getters and downloaded flags for each, format checks and the active ContentFormat2, and
 * turns itself into JSON with parseToJson. Cover download progress listeners can be added, removed
 * one at a time, or cleared.
 */
package melnevex.lib.ui.reader.issue;

import java.util.Date;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.progress.ProgressListener;

import org.json.JSONObject;

public interface IssueInfo {

    Date getIssuePublishDate ();
    Date getIssueAddedToLibraryDate ();

    String getMagazineCode();
    String getIssueCode ();

    int getPermissionLevel ();
    int getKind ();

    int getMaxCoverSize();
    void setMaxCoverSize(int size);

    int getCurrentCoverSize();
    void setCurrentCoverSize(int size);

    int getMagazineIssueType();

    int getCurrentCoverPercent();
    int getCurrentContentPercent();

    String getTitle ();
    String getName();

    String getDisplayTitleReader();

    String getMagazineName();

    String getCoverUrl();

    String getAuthor();

    ContentFormat2 getActiveFormat();

    boolean isDownloadedCover ();
    void setIsDownloadedCover (boolean value);

    boolean isDownloadedContent ();
    void setIsDownloadedContent (boolean value);

    boolean isSample ();
    boolean isBeBuffet ();
    boolean isDisney();

    boolean isEpubFormat();
    boolean isPDFFormat();
    boolean isIxvavelFormat ();

    boolean isInvert ();

    JSONObject parseToJson ();

    /**
     * Content sizes have setters only here, while cover sizes have both getters and setters.
     */
    void setMaxContentSize(int maxContentSize);
    void setCurrentContentSize(int currentContentSize);

    void setProgressDownloadCoverListener (ProgressListener progressDownloadCoverListener);
    void clearProgressDownloadListener ();

    void removeProgressDownloadCoverListener (ProgressListener progressDownloadCoverListener);
}
