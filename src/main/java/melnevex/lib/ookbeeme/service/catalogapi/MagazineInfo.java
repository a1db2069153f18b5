/*
 * Holds one magazine's catalog entry. Jackson fills it from the JSON keys named in @JsonProperty,
 * and callers use setters for the fields that have no such annotation. Most getters return stored
 * values, but a few derive or normalize them: the magazine code falls back to the audio id, the
 * issue code falls back to a path taken from the link URL, and a null image or link URL reads as
 * an empty string. It is Serializable and also serves as a MagazineInfo2 through getMagazineCode
 * and getTitle.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.reader.issue.MagazineInfo2;

public class MagazineInfo implements Serializable, MagazineInfo2 {
    /**
     * Permission level codes that callers compare with getPermissionLevel. No constant has the
     * value 4, and -1 marks a level that was never set.
     */
    public static final int PERMISSION_BACKISSUE = 1;
    public static final int PERMISSION_BASIC = 2;
    public static final int PERMISSION_DISNEY = 5;
    public static final int PERMISSION_FREE = 0;
    public static final int PERMISSION_PREMIUM = 3;
    public static final int PERMISSION_UNKNOW = -1;
    /**
     * Pinned so that Java serialization does not compute the id from the class shape; changing
     * this value makes earlier serialized instances fail to read.
     */
    private static final long serialVersionUID = 8309681475400531379L;
    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("audioSampleUrl")
    private String audioSampleUrl;
    @JsonProperty("code")
    private String code;
    @JsonProperty("hasPdfSample")
    private boolean hasPdfSample;
    @JsonProperty("imageUrl")
    private String imageUrl;
    private boolean isActivePlaySample;
    private boolean isDisney;
    private boolean isFree;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    private String issueCode;
    private String latestIssueDate;
    @JsonProperty("linkUrl")
    private String linkUrl;
    private String mLatestBackIssueImageUrl;
    private String mLatestBackIssueName;
    private String mLatestIssueName;
    private String mNarrator;
    private int mRank;
    private String navigationHint;

    @JsonProperty("pdfSample")
    private PdfSample pdfSample;

    @JsonProperty("permissionLevel")
    private int _permissionLevel;

    @JsonProperty("rating")
    private double rating;

    @JsonProperty("title")
    private String title;

    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("supportsEpub")
    private boolean supportsEpub;

    /**
     * Mapped from the supportsIxvavel JSON key despite its own name, and read or written through
     * isSupportsIxvavel and setisSupportsIxvavel.
     */
    @JsonProperty("supportsIxvavel")
    private boolean supportsGilan;

    @JsonProperty("supportsPdf")
    private boolean supportsPdf;

    /**
     * Starts the level at PERMISSION_UNKNOW. An instance built by hand, or from JSON without
     * permissionLevel, then reports -1 rather than 0, which would read as PERMISSION_FREE.
     */
    public MagazineInfo() {
        this._permissionLevel = -1;
    }

    public int getAudioId() {
        return this.audioId;
    }

    public String getAudioSampleUrl() {
        return this.audioSampleUrl;
    }

    /**
     * When no code was set, derives it from audioId and stores it in code: audioId 1234 gives
     * "1234", while audioId 0 leaves it null. Because the result is stored, a later setAudioId
     * does not change it; only setCode does.
     */
    public String getCode() {
        if (this.code == null && this.audioId != 0) {
            this.code = new StringBuilder().append(this.audioId).toString();
        }
        return this.code;
    }

    public String getImageUrl() {
        if (this.imageUrl == null) {
            // A missing image URL becomes "", leaving linkUrl and the issue code untouched.
            this.imageUrl = "";
        }
        return this.imageUrl;
    }

    /**
     * Returns issueCode when it is non-empty. Otherwise, when linkUrl is non-empty, it derives a
     * value through BookFileStorage.extractRelativePath on every call without storing it. When
     * both are empty it returns issueCode as it is, null or empty.
     */
    public String getIssueCode() {
        return !TextUtils.isEmpty(this.issueCode) ? this.issueCode : (TextUtils.isEmpty(this.linkUrl) ? this.issueCode : BookFileStorage.extractRelativePath(this.linkUrl));
    }

    public String getLatestBackIssueImageUrl() {
        return this.mLatestBackIssueImageUrl;
    }

    public String getLatestBackIssueName() {
        return this.mLatestBackIssueName;
    }

    public String getLatestIssueDate() {
        return this.latestIssueDate;
    }

    public String getLatestIssueName() {
        return this.mLatestIssueName;
    }

    /**
     * Maps a null link to an empty string without storing it, unlike getImageUrl.
     */
    public String getLink() {
        return this.linkUrl == null ? "" : this.linkUrl;
    }

    /**
     * Uses the same fallback as getCode and writes the same field, so whichever of the two runs
     * first fixes the value for both.
     */
    @Override
    public String getMagazineCode() {
        if (this.code == null && this.audioId != 0) {
            this.code = new StringBuilder().append(this.audioId).toString();
        }
        return this.code;
    }

    public String getNarrator() {
        return this.mNarrator;
    }

    public String getNavigationHint() {
        return this.navigationHint;
    }

    public PdfSample getPdfSample() {
        return this.pdfSample;
    }

    /**
     * Returns the raw level; set_permissionLevel accepts any int, so values outside the constants
     * above pass through unchanged.
     */
    public int getPermissionLevel() {
        return this._permissionLevel;
    }

    public int getRank() {
        return this.mRank;
    }

    /**
     * Backed by rating, which only setRating and the rating JSON key write.
     */
    public double getRate() {
        return this.rating;
    }

    public String getSubTitle() {
        return this.subtitle;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public boolean hasPdfSample() {
        return this.hasPdfSample;
    }

    public boolean isActivePlaySample() {
        return this.isActivePlaySample;
    }

    public boolean isDisney() {
        return this.isDisney;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public boolean isMatureContent() {
        return this.isMatureContent;
    }

    public boolean isSupportsEpub() {
        return this.supportsEpub;
    }

    public boolean isSupportsIxvavel() {
        return this.supportsGilan;
    }

    public boolean isSupportsPdf() {
        return this.supportsPdf;
    }

    /**
     * Changing audioId after getCode or getMagazineCode has stored a code does not refresh that
     * code.
     */
    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAudioSampleUrl(String audioSampleUrl) {
        this.audioSampleUrl = audioSampleUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    /**
     * Null is accepted here; the next getImageUrl turns it into an empty string again.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsActivePlaySample(boolean isActivePlaySample) {
        this.isActivePlaySample = isActivePlaySample;
    }

    public void setIsDisney(boolean isDisney) {
        this.isDisney = isDisney;
    }

    public void setIssueCode(String value) {
        this.issueCode = value;
    }

    public void setLatestBackIssueImageUrl(String latestBackIssueImageUrl) {
        this.mLatestBackIssueImageUrl = latestBackIssueImageUrl;
    }

    public void setLatestBackIssueName(String latestBackIssueName) {
        this.mLatestBackIssueName = latestBackIssueName;
    }

    public void setLatestIssueDate(String latestIssueDate) {
        this.latestIssueDate = latestIssueDate;
    }

    public void setLatestIssueName(String latestIssueName) {
        this.mLatestIssueName = latestIssueName;
    }

    /**
     * Also feeds getIssueCode whenever no issue code has been set.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    public void setNarrator(String narrator) {
        this.mNarrator = narrator;
    }

    public void setNavigationHint(String navigationHint) {
        this.navigationHint = navigationHint;
    }

    public void setPdfSample(PdfSample pdfSample) {
        this.pdfSample = pdfSample;
    }

    public void setRank(int rank) {
        this.mRank = rank;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * setSubTitle and setSubtitle both write the same subtitle field.
     */
    public void setSubTitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set_permissionLevel(int permissionLevel) {
        this._permissionLevel = permissionLevel;
    }

    public void setisSupportsEpub(boolean isSupportsEpub) {
        this.supportsEpub = isSupportsEpub;
    }

    public void setisSupportsIxvavel(boolean isSupportsIxvavel) {
        this.supportsGilan = isSupportsIxvavel;
    }

    public void setisSupportsPdf(boolean isSupportsPdf) {
        this.supportsPdf = isSupportsPdf;
    }

    /**
     * Exposes the serialization id above through a static accessor.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
