/*
 * Holds one Jackson-mapped entry of the other-issues payload, read-only after mapping. getCode
 * picks one identifier from whichever of the id, bookCode or issueCode keys came back filled.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DetailOtherIssueInfo {
    @JsonProperty("id")
    private int audioId = -404;
    @JsonProperty("bookCode")
    private String bookCode;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("issueCode")
    private String issueCode;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("linkUrl")
    private String linkUrl;

    private int getAudioId() {
        return audioId;
    }

    public String getBookCode() {
        return bookCode;
    }

    /**
     * Precedence is id, then bookCode, then issueCode, and headCode is never used. Example: with
     * id absent, bookCode null and issueCode "X1", the result is "X1"; with id 57 it is "57",
     * whatever the codes hold.
     */
    public String getCode() {
        if (audioId != -404)
            return String.valueOf(audioId);
        else if (!TextUtils.isEmpty(bookCode))
            return bookCode;
        else if (!TextUtils.isEmpty(issueCode))
            return issueCode;
        return "";
    }

    public String getDescription() {
        return description;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }
}
