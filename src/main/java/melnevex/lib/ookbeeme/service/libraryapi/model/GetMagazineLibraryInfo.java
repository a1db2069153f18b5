/*
 * Models a library item as the API returns it, mapped by Jackson. A second constructor builds the
 * same shape from a local LibraryIssueInfo, so local and server items can be handled alike.
 * itemType is a text label picked from an int content type by getItemTypeFromBuffet. isALaCarte,
 * isBuffet and permissionLevel carry no JSON name; the first two are set through setters, and
 * permissionLevel is set only by the LibraryIssueInfo constructor.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.type.ContentType;

public class GetMagazineLibraryInfo {
    @JsonProperty("author")
    private String author;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("expireInfo")
    private GetMagazineLibraryExpiredInfo expireInfo;
    @JsonProperty("path")
    private String path;
    @JsonProperty("purchaseDate")
    private String purchaseDate;
    @JsonProperty("expired")
    private boolean expired;
    @JsonProperty("hash")
    private String hash;
    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;
    @JsonProperty("code")
    private String code;
    @JsonProperty("instructor")
    private String instructor;
    @JsonProperty("name")
    private String name;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("narrator")
    private String narrator;
    @JsonProperty("isRemove")
    private boolean isRemove;
    private boolean isALaCarte;
    private boolean isBuffet;
    @JsonProperty("id")
    private int id;
    @JsonProperty("isDisney")
    private boolean isDisney;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("issueDate")
    private String issueDate;
    @JsonProperty("readDirection")
    private int readDirection;
    @JsonProperty("bookSeriesName")
    private String bookSeriesName;
    @JsonProperty("defaultFormat")
    private String defaultFormat;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("contentFormats")
    private GetMagazineLibraryContentFormatsInfo contentFormats;
    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("contentRevision")
    private int contentRevision;
    @JsonProperty("itemType")
    private String itemType;
    private int permissionLevel;

    public String getAuthor() {
        return author;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getCode() {
        return code;
    }

    public GetMagazineLibraryContentFormatsInfo getContentFormats() {
        return contentFormats;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public GetMagazineLibraryExpiredInfo getExpireInfo() {
        return expireInfo;
    }

    public String getHash() {
        return hash;
    }

    public String getHeadCode() {
        return headCode;
    }

    public int getId() {
        return id;
    }

    public String getInstructor() {
        return instructor;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getNarrator() {
        return narrator;
    }

    public String getPath() {
        return path;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public boolean isALaCarte() {
        return isALaCarte;
    }

    public boolean isBuffet() {
        return isBuffet;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsALaCarte(boolean isALaCarte) {
        this.isALaCarte = isALaCarte;
    }

    public void setIsBuffet(boolean isBuffet) {
        this.isBuffet = isBuffet;
    }

    public GetMagazineLibraryInfo(){

    }

    /**
     * Starts with the issue code and title. For AUDIO it takes the audio id and replaces the code
     * with that id's decimal text, so audio id 42 gives code "42". The format flags are wrapped in
     * a new GetMagazineLibraryContentFormatsInfo.
     */
    public GetMagazineLibraryInfo(LibraryIssueInfo libraryIssueInfo,int contentType){

        code            = libraryIssueInfo.getIssueCode();
        name            = libraryIssueInfo.getTitle();

        if (contentType == ContentType.AUDIO.getIntValue())
        {
            id              = libraryIssueInfo.getAudioId();
            code            =  String.valueOf(id);
        }

        isDisney        = libraryIssueInfo.isDisney();
        coverUrl        = libraryIssueInfo.getCoverUrl();
        headCode        = libraryIssueInfo.getMagazineCode();
        issueDate       = libraryIssueInfo.getIssueDateText();
        purchaseDate    = libraryIssueInfo.getAddDateText();
        displayName     = libraryIssueInfo.getTitle();
        author          = libraryIssueInfo.getAuthor();
        narrator        = libraryIssueInfo.getNarrator();
        isMatureContent = libraryIssueInfo.isMatureContent();
        contentFormats  = new GetMagazineLibraryContentFormatsInfo(libraryIssueInfo.isPDFFormat(),libraryIssueInfo.isEpubFormat(),libraryIssueInfo.isIxvavelFormat());
        permissionLevel = libraryIssueInfo.getPermisionLevel();

        // The label is first taken from contentType and then overridden: magazines use the item's
        // kind, and Disney books use the DISNEYBOOK label; every other type keeps this first
        // label.
        itemType        = getItemTypeFromBuffet(contentType);

        if (contentType == ContentType.MAGAZINE.getIntValue())
        {
            // For magazines the name comes from getName, while displayName keeps the title.
            name      = libraryIssueInfo.getName();
            itemType  = getItemTypeFromBuffet(libraryIssueInfo.getKind());
        }else if(contentType == ContentType.BOOK.getIntValue() && libraryIssueInfo.isDisney())
        {
            itemType  = getItemTypeFromBuffet(ContentType.DISNEYBOOK.getIntValue());
        }
    }

    /**
     * Maps 1 to Book, 2 to Newspaper, 3 to Disney, 5 to Audio and 8 to Skilllane; any other int,
     * such as 4, 6 or 7, falls through to "Magazine". For example, a contentType of 5 gives
     * "Audio".
     */
    private String getItemTypeFromBuffet(int type){
        switch (type){
            case 1:
                return "Book";
            case 2:
                return "Newspaper";
            case 3:
                return "Disney";
            case 5:
                return "Audio";
            case 8:
                return "Skilllane";
        }
        return "Magazine";
    }

}
