/*
 * Models one magazine's detail record, bound by Jackson from the JSON keys named on each field,
 * and turns it into a UserLibraryInfo library entry. getAvailableIssue picks which of the two
 * nested issues to use and prefers the latest one. getLibraryIssueInfo copies magazine, issue and
 * publisher fields into a new entry. It also derives an item-type string and a numeric issue type
 * from the content type the caller passes in. The class has no setters, so values come only from
 * deserialization, and absent keys leave fields at null, false or 0.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class MagazineDetailInfo implements Serializable {

    @JsonProperty("bestSellerRank")
    private int bestSellerRank;

    @JsonProperty("country")
    private String country;

    @JsonProperty("coverPrice")
    private float coverPrice;

    @JsonProperty("coverPriceCurrency")
    private String coverPriceCurrency;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("issue")
    private MagazineDetailIssueInfo issue;

    @JsonProperty("latestIssue")
    private MagazineDetailIssueInfo latestIssue;

    /**
     * Annotated for both Jackson and Gson, so either library maps the isMatureContent key to this
     * field.
     */
    @JsonProperty("isMatureContent")
    @SerializedName("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("language")
    private String language;

    @JsonProperty("magazineName")
    private String magazineName;

    @JsonProperty("primaryCategory")
    private MagazineDetailPrimaryCategory primaryCategory;

    @JsonProperty("primaryCategoryRank")
    private int primaryCategoryRank;

    @JsonProperty("publisher")
    private MagazineDetailPublisher publisher;

    @JsonProperty("secondaryCategory")
    private MagazineDetailSecondaryCategory secondaryCategory;

    @JsonProperty("secondaryCategoryRank")
    private int secondaryCategoryRank;

    @JsonProperty("summary")
    private String summary;

    /**
     * Private, like getLastestIssue below, so callers reach an issue only through
     * getAvailableIssue.
     */
    private MagazineDetailIssueInfo getIssue() {
        return this.issue;
    }

    private MagazineDetailIssueInfo getLastestIssue() {
        return latestIssue;
    }

    /**
     * Returns latestIssue when it is present, otherwise issue, otherwise null. A record carrying
     * both issues yields the latest one, so callers never see the older one.
     */
    public MagazineDetailIssueInfo getAvailableIssue() {
        if(getLastestIssue() != null) {
            return getLastestIssue();
        }else if(getIssue()!= null) {
            return getIssue();
        }
        return null;
    }

    public int getBestSellerRank() {
        return this.bestSellerRank;
    }

    public String getCountry() {
        return this.country;
    }

    public float getCoverPrice() {
        return this.coverPrice;
    }

    public String getCoverPriceCurrency() {
        return this.coverPriceCurrency;
    }

    public String getHeadCode() {
        return this.headCode;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * Builds a new entry on each call, marked as neither buffet nor a-la-carte and carrying the
     * caller's permission level. It needs an available issue, a publisher and a non-null
     * contentType: if getAvailableIssue returns null or either of the other two is missing, the
     * dereferences below throw NullPointerException.
     */
    public UserLibraryInfo getLibraryIssueInfo(ContentType contentType,int permission) {
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setIsBuffet(false);
        userLibraryInfo.setIsALaCarte(false);
        userLibraryInfo.setMagazineName(this.getMagazineName());
        userLibraryInfo.setIssueCode(this.getAvailableIssue().getCode());
        userLibraryInfo.setCoverUrl(this.getAvailableIssue().getCoverImageUrl());
        userLibraryInfo.setMagazineCode(this.getHeadCode());
        userLibraryInfo.setPermissionLevel(permission);
        userLibraryInfo.setDisplayTitleReader(this.getAvailableIssue().getName());
        // The item-type string comes from the content type's int value. For example, 3 gives
        // "Audio", and any value that is not listed gives "Magazine".
        userLibraryInfo.setItemType(getItemTypeFromBuffet(contentType.getIntValue()));
        userLibraryInfo.setIsMatureContent(this.isMatureContent());
        // Appending to a string turns the int id into text, so id 42 becomes "42". A missing
        // publisher id arrives here as 0.
        userLibraryInfo.setPublisherId(this.getPublisher().getId() + "");
        userLibraryInfo.setPublisherName(this.getPublisher().getName());
        // issue type codes: 1 book, 0 magazine, 2 newspaper, 3 audio, 5 Disney, 8 Skilllane
        int type = userLibraryInfo.isBookType()?1:userLibraryInfo.isMagazineType()?0
                :userLibraryInfo.isNewsPaperType()?2
                :userLibraryInfo.isAudioType()?3
                :userLibraryInfo.isDisney()?5
                :userLibraryInfo.isSkilllane()?8:1;
        // The type above is decided by the first predicate that matches, checked in the order
        // book, magazine, newspaper, audio, Disney, Skilllane. If none matches, it falls back to
        // 1.
        userLibraryInfo.setMagazineIssueType(type);
        // The format-support flags are fixed here to PDF only, whatever format data the response
        // carried.
        userLibraryInfo.setSupportPdf(true);
        userLibraryInfo.setSupportEpub(false);
        userLibraryInfo.setSupportIxvavel(false);
        return userLibraryInfo;
    }

    public String getMagazineName() {
        return this.magazineName;
    }

    public MagazineDetailPrimaryCategory getPrimaryCategory() {
        return this.primaryCategory;
    }

    public int getPrimaryCategoryRank() {
        return this.primaryCategoryRank;
    }

    public MagazineDetailPublisher getPublisher() {
        return this.publisher;
    }

    public MagazineDetailSecondaryCategory getSecondaryCategory() {
        return this.secondaryCategory;
    }

    public int getSecondaryCategoryRank() {
        return this.secondaryCategoryRank;
    }

    public String getSummary() {
        return this.summary;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Maps the content type number to an item-type name. 1, 2, 3, 5 and 8 each get their own name,
     * and every other value, including 0, falls to "Magazine".
     */
    private String getItemTypeFromBuffet(int type) {
        switch (type) {
            case 1:
                return "Book";
            case 2:
                return "Newspaper";
            case 3:
                return "Audio";
            case 5:
                return "Disney";
            case 8:
                return "Skilllane";
            default:
                return "Magazine";
        }
    }
}
