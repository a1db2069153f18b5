/*
 * Holds the full catalog record of one item as Jackson deserializes it, each annotated field
 * filled from the JSON key named in its @JsonProperty, and extends MagazineInfo by overriding
 * several of its accessors. Some getters replace null or empty values with placeholders, and the
 * price-text methods turn the stored prices into display strings. The contentType field, set
 * through forceType, decides whether EPUB and PDF support come from the latest-issue flags.
 * toMagazineIssueInfo copies the record into a MagazineIssueInfo, using a content type passed to
 * it separately.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.data.PriceInfo;
import melnevex.lib.data.type.ContentType;

public class MagazineDetail extends MagazineInfo {

    //region private info
    @JsonProperty("availableDate")
    private String availableDate;
    @JsonProperty("category")
    private String category;
    @JsonProperty("categoryUrl")
    private String categoryUrl;
    @JsonProperty("chapter")
    private int chapter;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("country")
    private String country;
    @JsonProperty("currency")
    private String currency;

    @JsonProperty("format")
    private String format;
    /**
     * Filled from the JSON key audioId, not id; getId returns it, and toMagazineIssueInfo turns it
     * into the code of audio items.
     */
    @JsonProperty("audioId")
    private int id;
    /**
     * This class has no getter for this field; toMagazineIssueInfo reads the inherited getCode
     * instead.
     */
    @JsonProperty("code")
    private String code;

    @JsonProperty("isbn")
    private String isbn;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("linkShareFacebook")
    private String linkShareFacebook;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("size")
    private int size;
    @JsonProperty("supportsEpub")
    private boolean supportsEpub;
    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel;
    @JsonProperty("supportsPdf")
    private boolean supportsPdf;
    @JsonProperty("title")
    private String title;
    @JsonProperty("author")
    private String author;
    @JsonProperty("authorUrls")
    private List<String> authorURLs;
    @JsonProperty("publisher")
    private String publisher;
    @JsonProperty("publisherName")
    private String publisherName;
    @JsonProperty("publisherUrl")
    private String publisherUrl;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("subCategory")
    private String subCategory;
    @JsonProperty("subCategoryUrl")
    private String subCategoryUrl;

    @JsonProperty("digitalISBN")
    private String digitalISBN;
    @JsonProperty("paperISBN")
    private String paperISBN;
    @JsonProperty("digitalPageCount")
    private int digitalPageCount;
    @JsonProperty("digitalSizeByteCount")
    private int digitalSizeByteCount;
    @JsonProperty("digitalFormat")
    private String digitalFormat;
    @JsonProperty("digitalSizeDisplayText")
    private String digitalSizeDisplayText;
    @JsonProperty("paperPrintLength")
    private int paperPrintLength;
    @JsonProperty("printListPriceCurrency")
    private String printListPriceCurrency;
    @JsonProperty("printListPriceCurrencyDisplayText")
    private String printListPriceCurrencyDisplayText;
    /**
     * Returned by getLanguageAudio, while getLanguage returns the plural languages field below.
     */
    @JsonProperty("language")
    private String language;
    @JsonProperty("languages")
    private String languages;

    @JsonProperty("publishDate")
    private String publishDate;
    private ContentType contentType;

    /**
     * A value of -1 makes getPriceTextCoverPrice return N/A instead of a number.
     */
    @JsonProperty("price")
    private float price;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("authorIds")
    private List<Integer> authorIds;
    /**
     * The latest-issue flags replace supportsPdf and supportsEpub only while contentType is
     * MAGAZINE.
     */
    @JsonProperty("latestIssueSupportsPdf")
    private boolean latestIssueSupportsPdf;
    @JsonProperty("latestIssueSupportsEpub")
    private boolean latestIssueSupportsEpub;
    @JsonProperty("latestIssueSupportsIxvavel")
    private boolean latestIssueSupportsIxvavel;


    public String getAudioSaleDate() {
        return audioSaleDate;
    }

    /**
     * Read by getAudioSaleDate, declared just above, and written by setAudioSaleDate; no other
     * method here uses it.
     */
    @JsonProperty("audioSaleDate")
    private String audioSaleDate;

    /**
     * Starts as an empty PriceInfo so the digital price methods have an object to read.
     * setPaysbuyPriceInfo may replace it, even with null, and those methods check for that.
     */
    private PriceInfo mPriceInfo = new PriceInfo();

    @JsonProperty("duration")
    private long duration;
    @JsonProperty("rank")
    private int rank;
    @JsonProperty("releaseDate")
    private String releaseDate;

    @JsonProperty("paysBuyProductId")
    private String paysBuyProductId;

    @JsonProperty("rating")
    private float rating;
    /**
     * Defaults to an empty string, but an explicit JSON null overwrites the default, and
     * getTagline, unlike getOverview, returns that null as is.
     */
    @JsonProperty("tagline")
    private String tagline = "";
    @JsonProperty("description")
    private String description;
    @JsonProperty("overview")
    private String overview = "";
    @JsonProperty("narratorUrls")
    private List<String> narratorUrls;
    /**
     * Supplies the available date of audio items in toMagazineIssueInfo, in place of
     * availableDate.
     */
    @JsonProperty("saleDate")
    private String saleDate;
    @JsonProperty("narrator")
    private String narrator;
    @JsonProperty("secondaryCategoryName")
    private String secondaryCategoryName;
    @JsonProperty("sampleFileUrl")
    private String sampleFileUrl;
    @JsonProperty("primaryCategoryName")
    private String primaryCategoryName;
    /**
     * Read and written through getCoverPrice and setCoverPrice rather than under its own name.
     */
    @JsonProperty("printListPriceDisplayText")
    private String printListPriceDisplayText;
    @JsonProperty("printListPrice")
    private int printListPrice;
    @JsonProperty("isDisney")
    private boolean isDisney;
    @JsonProperty("digitalInteractiveSizeByteCount")
    private String digitalInteractiveSizeByteCount;
    @JsonProperty("latestIssueCode")
    private String latestIssueCode;

    //endregion

    // The arguments are not used.
    public MagazineDetail(final String firstText, final boolean firstFlag, final boolean secondFlag, final String secondText) {
    }

    /**
     * Call this before isSupportsEpub, isSupportsPdf or toMagazineIssueInfo when the item is a
     * magazine. Until then contentType is null, and those checks use the item's own flags.
     */
    public void forceType(final ContentType contentType) {
        this.contentType = contentType;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Pads an empty list with one empty string so callers can read the first element. The padding
     * stays in the stored list, so later calls see size 1 and add nothing more. The list must be
     * non-null, because size() is called on it directly.
     */
    public List<String> getAuthorURLs() {
        if (authorURLs.size() <= 0) {
            authorURLs.add("");
        }
        return authorURLs;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public int getChapter() {
        return chapter;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getCountry() {
        return country;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * Returns the print list price display text, the same field that setCoverPrice writes.
     */
    public String getCoverPrice() {
        return printListPriceDisplayText;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getDigitalFormat() {
        return digitalFormat;
    }

    public String getDigitalISBN() {
        return digitalISBN;
    }

    public int getDigitalPageCount() {
        return digitalPageCount;
    }

    public int getDigitalSizeByteCount() {
        return digitalSizeByteCount;
    }

    public String getDigitalSizeDisplayText() {
        return digitalSizeDisplayText;
    }

    public long getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    public String getGooglePlayProductId() {
        // Returns an empty string instead of null when the key was absent or null.
        return googlePlayProductId == null ? "" : googlePlayProductId;
    }

    public int getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    /**
     * Returns the plural languages field; the singular language field is read by getLanguageAudio.
     */
    public String getLanguage() {
        return languages;
    }

    public String getLanguageAudio() {
        return language;
    }

    public String getLatestIssueCode() {
        return latestIssueCode;
    }

    public String getLinkShareFacebook() {
        return linkShareFacebook;
    }

    /**
     * Pads the list the same way as getAuthorURLs, with 0 as the placeholder id, and the
     * placeholder stays in the stored list.
     */
    public List<Integer> getListAuthorIds() {
        if (authorIds.size() <= 0) {
            authorIds.add(0);
        }
        return authorIds;
    }

    @Override
    public String getNarrator() {
        return narrator;
    }

    /**
     * Pads an empty narrator list with one empty string, which stays in the stored list, so
     * callers can read index 0.
     */
    public List<String> getNarratorUrls() {
        if (narratorUrls.size() <= 0) {
            narratorUrls.add("");
        }
        return narratorUrls;
    }

    public int getMelnevexRank() {
        return rank;
    }

    public String getOverview() {
        // Guards against a JSON null having replaced the empty-string default.
        return overview == null ? "" : overview;
    }

    public String getPaperISBN() {
        return paperISBN;
    }

    public int getPaperPrintLength() {
        return paperPrintLength;
    }

    public String getPaysBuyProductId() {
        return paysBuyProductId;
    }

    /**
     * Returns the stored PriceInfo itself, so changes made through it affect this record. It is
     * null after setPaysbuyPriceInfo(null).
     */
    public PriceInfo getPaysbuyOldPriceInfo() {
        return mPriceInfo;
    }

    /**
     * Returns permissionLevel; toMagazineIssueInfo calls the inherited getPermissionLevel, spelled
     * differently, instead.
     */
    public int getPermissiontLevel() {
        return permissionLevel;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceTextCoverPrice() {
        // Checks the -1 sentinel first. Otherwise float concatenation builds the text, so price 99
        // with currency USD gives 99.0 USD, and a null currency prints as the word null.
        if (getPrice() == -1) {
            return "N/A";
        } else {
            return getPrice() + " " + getCurrency();
        }
    }


    /*Only Digital*/
    public String getPriceTextDigitalPrice() {
        // Checks run in order: free items read Free, then a missing PriceInfo or a price of 0
        // gives an empty string. Any other price gets two decimals under the default locale, so
        // 35.5 with currency USD becomes 35.50 USD, and locales with a comma separator print
        // 35,50.
        if (isFree()) {
            return "Free";
        }
        if (getPaysbuyOldPriceInfo() == null) {
            return "";
        }
        if (getPaysbuyOldPriceInfo().getPrice() == 0) {
            return "";
        } else {
            return String.format("%.02f", getPaysbuyOldPriceInfo().getPrice()) + " " + getCurrency();
        }
    }

    public String getPriceTextDigitalPriceForShopingCart() {
        // Runs the same checks as getPriceTextDigitalPrice, but the final text comes whole from
        // PriceInfo.getPriceText, with no currency appended here.
        if (isFree()) {
            return "Free";
        }
        if (getPaysbuyOldPriceInfo() == null) {
            return "";
        }
        if (getPaysbuyOldPriceInfo().getPrice() == 0) {
            return "";
        } else {
            return getPaysbuyOldPriceInfo().getPriceText();
        }
    }


    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public int getPrintListPrice() {
        return printListPrice;
    }

    public String getPrintListPriceCurrency() {
        return printListPriceCurrency;
    }

    public String getPrintListPriceCurrencyDisplayText() {
        return printListPriceCurrencyDisplayText;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherName() {
        // A missing publisher name shows as a spaced dash rather than null.
        return publisherName == null ? " - " : publisherName;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSampleFileUrl() {
        return sampleFileUrl;
    }

    public String getSecodaryCategoryName() {
        return secondaryCategoryName;
    }

    public int getSize() {
        return size;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getSubCategoryUrl() {
        return subCategoryUrl;
    }

    public String getTagline() {
        return tagline;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDisney() {
        return isDisney;
    }

    @Override
    public boolean isFree() {
        return isFree;
    }

    @Override
    public boolean isMatureContent() {
        return isMatureContent;
    }

    @Override
    public boolean isSupportsEpub() {
        // Magazines report the latest issue's EPUB support; every other type, and a null
        // contentType, report the item's own flag.
        if (contentType == ContentType.MAGAZINE) {
            return latestIssueSupportsEpub;
        }
        return supportsEpub;
    }

    @Override
    public boolean isSupportsIxvavel() {
        // Unlike EPUB and PDF, this format has no latest-issue switch.
        return supportsIxvavel;
    }

    @Override
    public boolean isSupportsPdf() {
        // Applies the same switch as isSupportsEpub, for PDF.
        if (contentType == ContentType.MAGAZINE) {
            return latestIssueSupportsPdf;
        }
        return supportsPdf;
    }

    public void setAppStoreProductId(final String appStoreProductId) {
        this.appStoreProductId = appStoreProductId;
    }

    public void setAudioSaleDate(final String audioSaleDate) {
        this.audioSaleDate = audioSaleDate;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setCategoryUrl(final String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public void setChapter(final int chapter) {
        this.chapter = chapter;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setCoverPrice(final String printListPriceDisplayText) {
        this.printListPriceDisplayText = printListPriceDisplayText;
    }

    public void setCoverUrl(final String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    @Override
    public void setFree(boolean free) {
        this.isFree = free;
    }

    public void setGooglePlayProductId(final String googlePlayProductId) {
        this.googlePlayProductId = googlePlayProductId;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setIsbn(final String isbn) {
        this.isbn = isbn;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public void setLinkShareFacebook(final String linkShareFacebook) {
        this.linkShareFacebook = linkShareFacebook;
    }

    @Override
    public void setMatureContent(boolean matureContent) {
        this.isMatureContent = matureContent;
    }

    @Override
    public void setNarrator(final String narrator) {
        this.narrator = narrator;
    }

    public void setOverview(final String overview) {
        this.overview = overview;
    }

    public void setPaysbuyPriceInfo(final PriceInfo priceInfo) {
        this.mPriceInfo = priceInfo;
    }

    public void setPrice(final float price) {
        this.price = price;
    }

    public void setPublishDate(final String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherUrl(final String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public void setRating(final float rating) {
        this.rating = rating;
    }

    public void setSaleDate(final String saleDate) {
        this.saleDate = saleDate;
    }

    public void setSampleFileUrl(final String sampleFileUrl) {
        this.sampleFileUrl = sampleFileUrl;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public void setSubCategoryUrl(final String subCategoryUrl) {
        this.subCategoryUrl = subCategoryUrl;
    }

    public void setTagline(final String tagline) {
        this.tagline = tagline;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * The parameter shadows the contentType field. The parameter picks the issue name and the
     * audio branch, while the support flags below go through the field set by forceType, so the
     * two can disagree if they are not kept the same.
     */
    public MagazineIssueInfo toMagazineIssueInfo(final ContentType contentType) {
        final MagazineIssueInfo magazineIssueInfo = new MagazineIssueInfo();
        final String issueName;
        // Magazines and newspapers take the inherited subtitle as issue name, and other types take
        // the author. The same value fills both the magazine code and the issue name.
        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            issueName = getSubTitle();
        } else {
            issueName = author;
        }
        // The code is first set from the inherited getCode; the audio branch below overwrites it.
        magazineIssueInfo.setCode(getCode());
        magazineIssueInfo.setCoverImageUrl(coverUrl);
        magazineIssueInfo.setTitle(getTitle());
        magazineIssueInfo.setMagazineCode(issueName);
        magazineIssueInfo.setMagazineName(getTitle());
        magazineIssueInfo.setIssueName(issueName);
        magazineIssueInfo.setPermissionLevel(getPermissionLevel());
        magazineIssueInfo.setSupportsEpub(isSupportsEpub());
        magazineIssueInfo.setSupportsIxvavel(isSupportsIxvavel());
        magazineIssueInfo.setSupportsPdf(isSupportsPdf());
        magazineIssueInfo.setIsDisney(isDisney());
        // Audio items are keyed by numeric id, so id 42 gives code 42 and audio id 42. Their
        // available date comes from saleDate rather than availableDate.
        if (contentType == ContentType.AUDIO) {
            magazineIssueInfo.setCode(id + "");
            magazineIssueInfo.setAudioId(id);
            magazineIssueInfo.setAvailableDate(getSaleDate());
        } else {
            magazineIssueInfo.setAvailableDate(getAvailableDate());
        }
        return magazineIssueInfo;
    }

    /**
     * No-argument constructor that Jackson uses to create the object before it fills the fields.
     */
    public MagazineDetail() {
    }
}
