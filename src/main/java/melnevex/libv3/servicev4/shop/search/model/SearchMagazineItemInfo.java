/*
 * A serializable model of one magazine search result that also implements MagazineInfo2. Jackson
 * fills the annotated fields from the JSON keys named in their @JsonProperty tags, and setters
 * fill the rest. Several getters derive values instead of returning fields as stored: getCode and
 * getMagazineCode turn a numeric audioId into a code, getIssueCode falls back to a path taken from
 * linkUrl, and getImageUrl and getLink replace null with "". toFeatureItemInfo hands the whole
 * object to a MagazineSearchItem.
 */
package melnevex.libv3.servicev4.shop.search.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ookbeeme.service.catalogapi.PdfSample;
import melnevex.lib.ui.reader.issue.MagazineInfo2;
import melnevex.libv3.shop.item.MagazineSearchItem;
import melnevex.libv3.shop.item.ShopItem;

public class SearchMagazineItemInfo implements Serializable, MagazineInfo2 {

    /**
     * Permission level values. _permissionLevel starts at PERMISSION_UNKNOW (-1), so a missing
     * permissionLevel key is not mistaken for PERMISSION_FREE (0). No constant is defined for 4.
     */
    public static final int PERMISSION_UNKNOW = -1;
    public static final int PERMISSION_FREE = 0;
    public static final int PERMISSION_BACKISSUE = 1;
    public static final int PERMISSION_BASIC = 2;
    public static final int PERMISSION_PREMIUM = 3;
    public static final int PERMISSION_DISNEY = 5;

    @JsonProperty("audioSampleUrl")
    private String audioSampleUrl;
    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("code")
    private String code;
    @JsonProperty("hasPdfSample")
    private boolean hasPdfSample;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("pdfSample")
    private PdfSample pdfSample;
    @JsonProperty("rating")
    private double rating;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("title")
    private String title;
    @JsonProperty("supportsEpub")
    private boolean supportsEpub;
    /**
     * The JSON key "supportsIxvavel" maps to the field supportsGilan; renaming the field is fine,
     * changing the key is not.
     */
    @JsonProperty("supportsIxvavel")
    private boolean supportsGilan;
    @JsonProperty("supportsPdf")
    private boolean supportsPdf;
    @JsonProperty("permissionLevel")
    private int _permissionLevel = PERMISSION_UNKNOW;
    /**
     * These fields have no explicit JSON key and are normally filled through their setters.
     */
    private boolean isActivePlaySample;
    private boolean isDisney;
    private String issueCode;
    private String latestIssueDate;
    private String mLatestBackIssueImageUrl;
    private String mLatestBackIssueName;
    private String mLatestIssueName;
    private String mNarrator;
    private int mRank;
    /**
     * Keeping this value unchanged lets Java deserialize instances that were serialized earlier.
     */
    private static final long serialVersionUID = 8309681475400531379L;

    public int getAudioId() {
        return audioId;
    }

    public String getAudioSampleUrl() {
        return audioSampleUrl;
    }

    /**
     * If code is null and audioId is nonzero, the decimal audioId is stored in code and kept. For
     * example, audioId 42 gives "42". An empty code is returned as is. A null code with audioId 0
     * stays null.
     */
    public String getCode() {
        if (code == null && audioId != 0)
            code = "" + audioId;
        return code;
    }

    /**
     * The "" replacement is written back to the field, so every later read sees it.
     */
    public String getImageUrl() {
        // A missing image URL becomes "", leaving linkUrl and the issue code untouched.
        if (imageUrl == null)
            imageUrl = "";
        return imageUrl;
    }

    /**
     * When issueCode is null or empty and linkUrl is non-empty, the result comes from
     * BookFileStorage.extractRelativePath(linkUrl) and is not stored. Otherwise issueCode is
     * returned as is, even when it is null or empty.
     */
    public String getIssueCode() {
        if (TextUtils.isEmpty(issueCode) && !TextUtils.isEmpty(linkUrl)) {
            return BookFileStorage.extractRelativePath(linkUrl);
        } else
            return issueCode;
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
     * Never returns null: a missing linkUrl becomes "", but the field itself is left null.
     */
    public String getLink() {
        if (this.linkUrl == null) {
            return "";
        }
        return this.linkUrl;
    }

    @Override
    public String getMagazineCode() {
        // Uses the same fallback as getCode and writes the same code field, so the first of the
        // two calls fixes the value for both.
        if (code == null && audioId != 0)
            code = "" + audioId;
        return code;
    }

    public String getNarrator() {
        return this.mNarrator;
    }

    public PdfSample getPdfSample() {
        return this.pdfSample;
    }

    public int getPermissionLevel() {
        return this._permissionLevel;
    }

    public int getRank() {
        return this.mRank;
    }

    /**
     * Returns the value read from the "rating" key.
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
        return isActivePlaySample;
    }

    public boolean isDisney() {
        return this.isDisney;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isSupportsEpub() {
        return this.supportsEpub;
    }

    /**
     * Reads supportsGilan, which Jackson fills from the "supportsIxvavel" key.
     */
    public boolean isSupportsIxvavel() {
        return this.supportsGilan;
    }

    public boolean isSupportsPdf() {
        return this.supportsPdf;
    }

    public void setAudioId(int value) {
        this.audioId = value;
    }

    public void setAudioSampleUrl(String ptr) {
        this.audioSampleUrl = ptr;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String ptr) {
        this.imageUrl = ptr;
    }

    public void setIsActivePlaySample(boolean isActivePlaySample) {
        this.isActivePlaySample = isActivePlaySample;
    }

    public void setIssueCode(String ptr) {
        this.issueCode = ptr;
    }

    public void setLatestBackIssueImageUrl(String ptr) {
        this.mLatestBackIssueImageUrl = ptr;
    }

    public void setLatestBackIssueName(String ptr) {
        this.mLatestBackIssueName = ptr;
    }

    public void setLatestIssueDate(String ptr) {
        this.latestIssueDate = ptr;
    }

    public void setLatestIssueName(String ptr) {
        this.mLatestIssueName = ptr;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    public void setNarrator(String ptr) {
        this.mNarrator = ptr;
    }

    public void setPdfSample(PdfSample ptr) {
        this.pdfSample = ptr;
    }

    public void setRank(int ptr) {
        this.mRank = ptr;
    }

    public void setRating(double value) {
        this.rating = value;
    }

    /**
     * setSubTitle and setSubtitle both write the same subtitle field.
     */
    public void setSubTitle(String title) {
        this.subtitle = title;
    }

    public void setSubtitle(String ptr) {
        this.subtitle = ptr;
    }

    public void setTitle(String ptr) {
        this.title = ptr;
    }

    /**
     * No range check is done, so any int is stored, including values that match none of the
     * PERMISSION_ constants.
     */
    public void set_permissionLevel(int i) {
        this._permissionLevel = i;
    }

    public void setisSupportsEpub(boolean value) {
        this.supportsEpub = value;
    }

    public void setisSupportsIxvavel(boolean value) {
        this.supportsGilan = value;
    }

    public void setisSupportsPdf(boolean value) {
        this.supportsPdf = value;
    }

    /**
     * Each call builds a new MagazineSearchItem around this same instance, so later changes to
     * this object are visible through it.
     */
    public ShopItem toFeatureItemInfo() {
        return new MagazineSearchItem(this);
    }

}
