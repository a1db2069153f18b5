/*
 * Holds one magazine issue record as read from the catalog API's JSON, with each private field
 * bound by @JsonProperty to the key of the same name and exposed through plain getters and
 * setters. It is the payload type of SchemeMagazineIssueInfoCore, which
 * SchemeMagazineIssueInfoJsonRequest fetches and has converted from the response body. No field is
 * checked or converted on the way in. Every value reaches callers as the JSON held it, or at its
 * Java default (null or 0) when the key is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SchemeMagazineIssueInfo {

    /**
     * Dates are kept as raw strings, and nothing here parses them or checks their format, so
     * callers that compare or display them must parse them themselves.
     */
    @JsonProperty("availableDate")
    private String availableDate;

    @JsonProperty("code")
    private String code;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("digitalFormat")
    private String digitalFormat;

    /**
     * Stored as a Java int, so a key missing from the JSON leaves 0 here, which looks the same as
     * a real size of zero. The byte count is carried apart from its matching display text, and
     * nothing here keeps the two in step.
     */
    @JsonProperty("digitalInteractiveSizeByteCount")
    private int digitalInteractiveSizeByteCount;

    @JsonProperty("digitalInteractiveSizeDisplayText")
    private String digitalInteractiveSizeDisplayText;

    /**
     * Like the other int fields, this reads 0 when the key is absent from the response.
     */
    @JsonProperty("digitalPageCount")
    private int digitalPageCount;

    /**
     * Handled like the interactive size: 0 when absent, and tied by no code here to
     * digitalSizeDisplayText.
     */
    @JsonProperty("digitalSizeByteCount")
    private int digitalSizeByteCount;

    @JsonProperty("digitalSizeDisplayText")
    private String digitalSizeDisplayText;

    @JsonProperty("issueName")
    private String issueName;

    @JsonProperty("magazineCode")
    private String magazineCode;

    @JsonProperty("magazineName")
    private String magazineName;

    @JsonProperty("paperPrintLength")
    private int paperPrintLength;

    /**
     * Kept as the raw number from the response; this class gives it no meaning and applies no
     * range check.
     */
    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("releaseDate")
    private String releaseDate;

    @JsonProperty("title")
    private String title;

    public String getAvailableDate() {
        return this.availableDate;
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

    public int getDigitalInteractiveSizeByteCount() {
        return this.digitalInteractiveSizeByteCount;
    }

    public String getDigitalInteractiveSizeDisplayText() {
        return this.digitalInteractiveSizeDisplayText;
    }

    public int getDigitalPageCount() {
        return this.digitalPageCount;
    }

    public int getDigitalSizeByteCount() {
        return this.digitalSizeByteCount;
    }

    public String getDigitalSizeDisplayText() {
        return this.digitalSizeDisplayText;
    }

    public String getIssueName() {
        return this.issueName;
    }

    public String getMagazineCode() {
        return this.magazineCode;
    }

    public String getMagazineName() {
        return this.magazineName;
    }

    public int getPaperPrintLength() {
        return this.paperPrintLength;
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public String getTitle() {
        return this.title;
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

    public void setDigitalFormat(String digitalFormat) {
        this.digitalFormat = digitalFormat;
    }

    public void setDigitalInteractiveSizeByteCount(int digitalInteractiveSizeByteCount) {
        this.digitalInteractiveSizeByteCount = digitalInteractiveSizeByteCount;
    }

    public void setDigitalInteractiveSizeDisplayText(String digitalInteractiveSizeDisplayText) {
        this.digitalInteractiveSizeDisplayText = digitalInteractiveSizeDisplayText;
    }

    public void setDigitalPageCount(int digitalPageCount) {
        this.digitalPageCount = digitalPageCount;
    }

    public void setDigitalSizeByteCount(int digitalSizeByteCount) {
        this.digitalSizeByteCount = digitalSizeByteCount;
    }

    public void setDigitalSizeDisplayText(String digitalSizeDisplayText) {
        this.digitalSizeDisplayText = digitalSizeDisplayText;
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

    public void setPaperPrintLength(int paperPrintLength) {
        this.paperPrintLength = paperPrintLength;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
