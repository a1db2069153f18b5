/*
 * Holds one magazine issue as the catalog API returns it and presents it to reader code as an
 * IssueInfo. Jackson fills the fields from the keys in @JsonProperty. The IssueInfo methods derive
 * their answers from those fields: the active format comes from the support flags, the kind from
 * whether a magazine code is present, and both the library date and the publish date are parsed
 * from availableDate. Download and cover progress state is not kept here; those methods have fixed
 * returns or empty bodies.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.progress.ProgressListener;
import melnevex.lib.utils.DateUtils2;

import org.json.JSONObject;

public class MagazineIssueInfo implements IssueInfo {


    /**
     * Most string fields start as empty strings, so a key missing from the JSON reads as "" rather
     * than null. releaseDate, digitalFormat, the two display texts and availableDate have no
     * default and stay null.
     */
    @JsonProperty("title")
    private String title = "";
    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("issueName")
    private String issueName = "";
    @JsonProperty("magazineName")
    private String magazineName = "";
    @JsonProperty("magazineCode")
    private String magazineCode = "";
    @JsonProperty("coverImageUrl")
    private String coverImageUrl = "";
    @JsonProperty("releaseDate")
    private String releaseDate;
    @JsonProperty("supportsPdf")
    private boolean supportsPdf;
    @JsonProperty("supportsEpub")
    private boolean supportsEpub;
    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel;
    @JsonProperty("paperPrintLength")
    private int paperPrintLength;
    @JsonProperty("digitalPageCount")
    private int digitalPageCount;
    @JsonProperty("digitalFormat")
    private String digitalFormat;
    /**
     * Byte counts are ints, so sizes are limited to Integer.MAX_VALUE bytes.
     */
    @JsonProperty("digitalSizeByteCount")
    private int digitalSizeByteCount;
    @JsonProperty("digitalSizeDisplayText")
    private String digitalSizeDisplayText;
    @JsonProperty("digitalInteractiveSizeByteCount")
    private int digitalInteractiveSizeByteCount;
    @JsonProperty("digitalInteractiveSizeDisplayText")
    private String digitalInteractiveSizeDisplayText;
    @JsonProperty("availableDate")
    private String availableDate;
    /**
     * Unlike in MagazineInfo there is no -1 default, so an absent permissionLevel reads as 0.
     */
    @JsonProperty("permissionLevel")
    private int _permisisonLevel;
    @JsonProperty("isDisney")
    private boolean isDisney;
    @JsonProperty("code")
    private String code = "";



    /**
     * Builds the string from the int on each call, so an unset audioId yields "0" rather than null
     * or an empty string.
     */
    public String getAudioId() {
        return "" + this.audioId;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    /**
     * Checks the support flags in a fixed order, PDF, then Epub, then IXVAVEL, and returns the
     * first one that is set. An issue that supports both PDF and Epub reports PDF, and one with no
     * flag set reports NONE.
     */
    @Override
    public ContentFormat2 getActiveFormat() {
        if (isPDFFormat()) {
            return ContentFormat2.PDF;
        }
        if (isEpubFormat()) {
            return ContentFormat2.Epub;
        }
        if (isIxvavelFormat()) {
            return ContentFormat2.IXVAVEL;
        }
        return ContentFormat2.NONE;
    }

    /**
     * Alternate spelling that delegates to getAvailableDate; the date getters below call this
     * name, so both names return availableDate.
     */
    public String getAvalibleDate() {
        return getAvailableDate();
    }


    public String getCode() {
        return this.code;
    }

    public String getCoverImageUrl() {
        return this.coverImageUrl;
    }

    public String getDigitalFormat() {
        return this.digitalFormat;
    }

    public int getDigitalInterActiveByteSize() {
        return this.digitalInteractiveSizeByteCount;
    }

    public String getDigitalInterActiveDisplayText() {
        return this.digitalInteractiveSizeDisplayText;
    }

    public int getDigitalPageCount() {
        return this.digitalPageCount;
    }

    public String getDigitalSizeDisplayText() {
        return this.digitalSizeDisplayText;
    }

    public int getFileSizeByteCount() {
        return this.digitalSizeByteCount;
    }

    public String getIssueName() {
        return this.issueName;
    }

    @Override
    public String getMagazineCode() {
        return this.magazineCode;
    }

    @Override
    public String getMagazineName() {
        return this.magazineName;
    }

    public int getPaperPrintLength() {
        return this.paperPrintLength;
    }

    @Override
    public int getPermissionLevel() {
        return this._permisisonLevel;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the same code field as getCode.
     */
    @Override
    public String getIssueCode() {
        return code;
    }
    /**
     * Returns 1 when magazineCode is null or empty, and 0 otherwise. Because the field starts as
     * "", an issue whose JSON omits magazineCode has kind 1, while magazineCode "abc" gives 0.
     */
    @Override
    public int getKind() {

        if (magazineCode == null || magazineCode.isEmpty()){
            return 1;
        }
        return 0;
    }
    /**
     * This method and getIssuePublishDate both parse availableDate through DateUtils2.parseDate on
     * each call. releaseDate plays no part in either date.
     */
    @Override
    public Date getIssueAddedToLibraryDate() {
        return DateUtils2.parseDate(getAvalibleDate());
    }
    @Override
    public Date getIssuePublishDate() {
        return DateUtils2.parseDate(getAvalibleDate());
    }
    @Override
    public String getCoverUrl() {
        return coverImageUrl;
    }
    @Override
    public boolean isInvert() {
        return false;
    }
    /**
     * These format checks and the isSupports getters below read the same three flags, so setting
     * supportsPdf changes isPDFFormat, isSupportsPdf and getActiveFormat together.
     */
    @Override
    public boolean isPDFFormat() {
        return this.supportsPdf;
    }
    @Override
    public boolean isEpubFormat() {
        return this.supportsEpub;
    }
    @Override
    public boolean isIxvavelFormat() {
        return this.supportsIxvavel;
    }
    public boolean isSupportsPdf() {
        return this.supportsPdf;
    }
    public boolean isSupportsEpub() {
        return this.supportsEpub;
    }
    public boolean isSupportsIxvavel() {
        return this.supportsIxvavel;
    }
    /**
     * getName, getAuthor and getDisplayTitleReader all come back to issueName; there is no
     * separate author field.
     */
    @Override
    public String getName() {
        return issueName;
    }
    @Override
    public String getAuthor() {
        return issueName;
    }
    /**
     * From here on, the cover and content download methods hold no state. The getters return 0 or
     * false, and the setters and listener methods ignore their arguments, so this class never
     * calls a registered ProgressListener.
     */
    @Override
    public int getCurrentCoverPercent() {
        return 0;
    }
    @Override
    public void clearProgressDownloadListener() {

    }
    @Override
    public void setProgressDownloadCoverListener(ProgressListener listener){

    }
    @Override
    public void removeProgressDownloadCoverListener(ProgressListener listener){

    }
    @Override
    public boolean isDownloadedCover() {
        return false;
    }
    @Override
    public void setIsDownloadedCover(boolean isDownloadedCover) {

    }
    @Override
    public String getDisplayTitleReader() {
        return getName();
    }
    @Override
    public int getCurrentCoverSize() {
        return 0;
    }
    @Override
    public int getMaxCoverSize() {
        return 0;
    }
    @Override
    public void setCurrentCoverSize(int size) {

    }
    @Override
    public void setMaxCoverSize(int maxSize) {

    }
    @Override
    public boolean isDownloadedContent() {
        return false;
    }
    @Override
    public void setIsDownloadedContent(boolean isDownloaded) {

    }
    @Override
    public boolean isSample() {
        return false;
    }
    @Override
    public int getMagazineIssueType() {
        return 0;
    }
    @Override
    public boolean isBeBuffet() {
        return false;
    }
    @Override
    public int getCurrentContentPercent() {
        return 0;
    }
    @Override
    public void setCurrentContentSize(int size) {

    }
    @Override
    public void setMaxContentSize(int maxSize) {

    }
    @Override
    public boolean isDisney() {
        return isDisney;
    }
    /**
     * Returns null instead of a JSONObject, so callers that serialize an issue through IssueInfo
     * must handle a null result.
     */
    @Override
    public JSONObject parseToJson() {
        return null;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAvailableDate(String availableDate) {
        this.availableDate = availableDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setDigitalSizeDisplayText(String digitalSizeDisplayText) {
        this.digitalSizeDisplayText = digitalSizeDisplayText;
    }

    public void setIsDisney(boolean isDisney) {
        this.isDisney = isDisney;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setMagazineCode(String magazineCode) {
        this.magazineCode = magazineCode;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    /**
     * Writes the field behind getPermissionLevel and accepts any int without checking it.
     */
    public void setPermissionLevel(int permissionLevel) {
        this._permisisonLevel = permissionLevel;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setSupportsEpub(boolean supportsEpub) {
        this.supportsEpub = supportsEpub;
    }

    public void setSupportsIxvavel(boolean supportsIxvavel) {
        this.supportsIxvavel = supportsIxvavel;
    }

    public void setSupportsPdf(boolean supportsPdf) {
        this.supportsPdf = supportsPdf;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
