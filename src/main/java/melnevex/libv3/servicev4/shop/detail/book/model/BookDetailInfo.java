/*
 * Holds a full book detail from the shop JSON and turns it into a UserLibraryInfo record. Jackson
 * fills the private fields by key, nested objects carry the categories, publisher, authors and
 * content info, and getters expose them read-only. getLibraryIssueInfo copies names, codes, the
 * first author and the publisher into a new record. It then picks an item type string from the
 * content type or the Disney flag, derives a numeric issue type and copies the format support
 * flags.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.ContentFormat;

public class BookDetailInfo implements Serializable{

    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("code")
    private String code;

    /**
     * Read by getLibraryIssueInfo for the three format flags, so it must be present before that
     * call; a null value throws NullPointerException there.
     */
    @JsonProperty("contentFormats")
    private ContentFormat contentFormats;

    @JsonProperty("appleProductId")
    private String appleProductId;

    @JsonProperty("googleProductId")
    private String googleProductId;

    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("primaryCategoryRank")
    private int primaryCategoryRank;

    @JsonProperty("secondaryCategoryRank")
    private int secondaryCategoryRank;

    @JsonProperty("name")
    private String name;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    /**
     * Starts empty, so getFirstAuthor and other callers get an empty list rather than null when
     * the key is absent.
     */
    @JsonProperty("authors")
    private List<BookDetailAuthor> authors = new ArrayList<>();

    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    @JsonProperty("language")
    private String language;

    @JsonProperty("country")
    private String country;

    @JsonProperty("isGetSample")
    private boolean isGetSample;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("isMarker")
    private boolean isMarker;

    /**
     * Bound with a Gson annotation as well as the Jackson annotation used on the other fields.
     */
    @JsonProperty("isMatureContent")
    @SerializedName("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("primaryCategory")
    private BookDetailPrimaryCategory primaryCategory;

    @JsonProperty("secondaryCategory")
    private BookDetailSecondaryCategory secondaryCategory;

    /**
     * Dereferenced without a null check in getLibraryIssueInfo, which therefore needs a publisher
     * in the response.
     */
    @JsonProperty("publisher")
    private BookDetailPublisher publisher;

    /**
     * Bound as a float, so a price such as 99.99 is held only to float precision.
     */
    @JsonProperty("coverPrice")
    private float coverPrice;

    @JsonProperty("coverPriceCurrency")
    private String coverPriceCurrency;

    @JsonProperty("isDisplayAds")
    private boolean isDisplayAds;

    @JsonProperty("readDirection")
    private int readDirection;

    @JsonProperty("pdfContentInfo")
    private BookDetailPdfContentInfo pdfContentInfo;

    @JsonProperty("epubContentInfo")
    private BookDetailEpubContentInfo epubContentInfo;

    /**
     * Starts empty for the same reason as authors.
     */
    @JsonProperty("parentBooks")
    private List<BookDetailParentBook> parentBooks = new ArrayList<>();

    @JsonProperty("bestSellerRank")
    private int bestSellerRank;

    /**
     * Checked first in getLibraryIssueInfo, where it overrides the content-type mapping for the
     * item type.
     */
    @JsonProperty("isDisney")
    private boolean isDisney;

    @JsonProperty("isFreeBackIssue")
    private boolean isFreeBackIssue;

    @JsonProperty("isFreemium")
    private boolean isFreemium;

    public String getAppleProductId() {
        return appleProductId;
    }

    public List<BookDetailAuthor> getAuthors() {
        return authors;
    }

    public int getBestSellerRank() {
        return bestSellerRank;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public float getCoverPrice() {
        return coverPrice;
    }

    public String getCoverPriceCurrency() {
        return coverPriceCurrency;
    }

    public BookDetailEpubContentInfo getEpubContentInfo() {
        return epubContentInfo;
    }

    /**
     * Returns the first author's name in list order, or an empty string when there are no authors,
     * so the result is null only if that author's name is null.
     */
    public String getFirstAuthor() {
        if (authors.size() > 0) {
            return authors.get(0).getName();
        } else {
            return "";
        }
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Builds a fresh record on each call, marked neither buffet nor à la carte and not complete.
     * pThisContentType decides the item type unless the book is flagged Disney, and
     * pPermissionLevel is copied as given.
     */
    public UserLibraryInfo getLibraryIssueInfo(ContentType pThisContentType, int pPermissionLevel) {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setIsBuffet(false);
        info.setIsALaCarte(false);
        info.setMagazineName(getName());
        info.setIssueCode(getCode());
        info.setCoverUrl(getCoverImageUrl());
        info.setMagazineName(getName());
        info.setPermissionLevel(pPermissionLevel);
        info.setDisplayTitleReader(getName());
        info.setAuthor(getFirstAuthor());
        // Concatenating with an empty string turns the int id into text, so 42 becomes "42".
        info.setPublisherId(getPublisher().getId() + "");
        info.setPublisherName(getPublisher().getName());

        // The Disney flag wins over the content type, so a Disney book with content type value 1
        // still gets "Disney" rather than "Book".
        if (isDisney()) {
            info.setItemType("Disney");
        } else {
            info.setItemType(getItemTypeFromBuffet(pThisContentType.getIntValue()));
        }
        info.setIsMatureContent(isMatureContent());
        info.setDisplayTitleReader(getName());
        info.setComplete(false);

        // Magazines map to 0, books and unmatched types to 1
        int magType;
        // The type checks run on info after every setter above, in the order book, magazine,
        // newspaper, audio, Disney, Skilllane. The first match wins, so a record that is both book
        // and Disney type gets 1.
        if (!info.isBookType()) {
            if (!info.isMagazineType()) {
                // For example, a newspaper record yields 2, audio 3, Disney 5 and Skilllane 8, the
                // same numbers as the cases in getItemTypeFromBuffet.
                if (info.isNewsPaperType()) {
                    magType = 2;
                } else if (info.isAudioType()) {
                    magType = 3;
                } else if (info.isDisney()) {
                    magType = 5;
                } else if (info.isSkilllane()) {
                    magType = 8;
                } else {
                    magType = 1;
                }
            } else {
                magType = 0;
            }
        } else {
            magType = 1;
        }
        info.setMagazineIssueType(magType);

        // Each format flag is copied straight from contentFormats, so support for PDF, EPUB and
        // Ixvavel reflects only the server's content formats.
        info.setSupportPdf(contentFormats.getSupportsPdf());
        info.setSupportEpub(contentFormats.getSupportsEpub());
        info.setSupportIxvavel(contentFormats.getSupportsIxvavel());
        return info;
    }

    /**
     * Maps a content type number to an item type name: 1 Book, 2 Newspaper, 3 Audio, 5 Disney and
     * 8 Skilllane. Any other value, such as 0, 4 or 6, falls through to Magazine.
     */
    private String getItemTypeFromBuffet(int pThisBuffetType) {
        String itemType;
        switch (pThisBuffetType) {
            case 1:
                itemType = "Book";
                break;
            case 2:
                itemType = "Newspaper";
                break;
            case 3:
                itemType = "Audio";
                break;
            case 5:
                itemType = "Disney";
                break;
            case 8:
                itemType = "Skilllane";
                break;
            default:
                itemType = "Magazine";
                break;
        }
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public List<BookDetailParentBook> getParentBooks() {
        return parentBooks;
    }

    public BookDetailPdfContentInfo getPdfContentInfo() {
        return pdfContentInfo;
    }

    public BookDetailPrimaryCategory getPrimaryCategory() {
        return primaryCategory;
    }

    public int getPrimaryCategoryRank() {
        return primaryCategoryRank;
    }

    public BookDetailPublisher getPublisher() {
        return publisher;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public BookDetailSecondaryCategory getSecondaryCategory() {
        return secondaryCategory;
    }

    public int getSecondaryCategoryRank() {
        return secondaryCategoryRank;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isDisney() {
        return isDisney;
    }

    public boolean isDisplayAds() {
        return isDisplayAds;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isFreeBackIssue() {
        return isFreeBackIssue;
    }

    public boolean isFreemium() {
        return isFreemium;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public boolean isMarker() {
        return isMarker;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public int get_Id() {
        return _Id;
    }
}
