/*
 * Holds the full record of one audio book read from a JSON reply, with each field bound to its key
 * by @JsonProperty, and turns its price data into display text. Most methods are plain accessors.
 * The author and narrator URL lists are padded to one entry when read, and the title and Google
 * Play id read as "" when unset. Three price methods choose between the flat price field and the
 * attached PriceInfo. Java serialization of an instance also serializes priceInfo, so PriceInfo
 * must be Serializable as well.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.PriceInfo;

public class AudioBookDetail implements Serializable {

    @JsonProperty("category")
    private String category;
    @JsonProperty("categoryUrl")
    private String categoryUrl;
    @JsonProperty("subCategory")
    private String subCategory;
    @JsonProperty("subCategoryUrl")
    private String subCategoryUrl;
    /**
     * This field has no setter here, so only the JSON mapping sets it. Both formatted-price
     * methods append it after the number.
     */
    @JsonProperty("currency")
    private String currency;
    /**
     * A value of exactly -1 makes getFormattedPrice return "N/A". getFormattedPriceWithCurrency
     * ignores this field and reads priceInfo instead.
     */
    @JsonProperty("price")
    private float price;
    @JsonProperty("publisher")
    private String publisher;
    @JsonProperty("publisherUrl")
    private String publisherUrl;
    @JsonProperty("country")
    private String country;
    @JsonProperty("linkShareFacebook")
    private String linkShareFacebook;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("format")
    private String format;
    @JsonProperty("language")
    private String language;
    @JsonProperty("chapter")
    private int chapter;
    @JsonProperty("size")
    private int size;
    @JsonProperty("audioSaleDate")
    private String audioSaleDate;
    @JsonProperty("saleDate")
    private String saleDate;
    @JsonProperty("duration")
    private long duration;
    @JsonProperty("description")
    private String description;
    @JsonProperty("title")
    private String title;
    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("author")
    private String author;
    @JsonProperty("authorUrls")
    private List<String> authorUrls;
    @JsonProperty("narrator")
    private String narrator;
    @JsonProperty("narratorUrls")
    private List<String> narratorUrls;
    @JsonProperty("rating")
    private float rating;
    /**
     * The explicit key keeps the JSON name "isFree". Without it, Jackson would name the property
     * "free", taking the name from the isFree() and setFree accessors.
     */
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("audioId")
    private int audioId;
    @JsonProperty("sampleFileUrl")
    private String sampleFileUrl;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("paysBuyProductId")
    private String paysBuyProductId;
    @JsonProperty("publishDate")
    private String publishDate;
    /**
     * This has the same explicit key as isFree. Without it, Jackson would name the property
     * "matureContent" after the isMatureContent() getter.
     */
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    private PriceInfo priceInfo = new PriceInfo();

    public AudioBookDetail() {
    }

    public float getRating() {
        return rating;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSampleFileUrl() {
        return sampleFileUrl;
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

    public boolean isFree() {
        return isFree;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setAppStoreProductId(String appStoreProductId) {
        this.appStoreProductId = appStoreProductId;
    }

    public void setAudioSaleDate(String audioSaleDate) {
        this.audioSaleDate = audioSaleDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setGooglePlayProductId(String googlePlayProductId) {
        this.googlePlayProductId = googlePlayProductId;
    }

    public void setAudioId(int id) {
        this.audioId = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLinkShareFacebook(String linkShareFacebook) {
        this.linkShareFacebook = linkShareFacebook;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getAudioSaleDate() {
        return audioSaleDate;
    }

    public void setPrice(float price) {
        this.price = price;
    }


    /**
     * When the list is empty, adds one empty string to the stored list itself, so the caller
     * always gets at least one element. Later calls, and anyone holding the same list, see that
     * entry too. For example, [] becomes [""] and stays that way.
     */
    public List<String> getAuthorUrls() {
        if (authorUrls.size() <= 0)
            authorUrls.add("");
        return authorUrls;
    }


    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public void setSampleFileUrl(String sampleFileUrl) {
        this.sampleFileUrl = sampleFileUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSubCategoryUrl(String subCategoryUrl) {
        this.subCategoryUrl = subCategoryUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }



    public String getCoverUrl() {
        return coverUrl;
    }

    public float getPrice() {
        return price;
    }

    /**
     * A null title reads as "", so callers can concatenate or measure it without a null check.
     */
    public String getTitle() {
        return (title == null) ? "" : title;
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

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId == null ? "" : googlePlayProductId;
    }

    public int getAudioId() {
        return audioId;
    }


    public String getIsbn() {
        return isbn;
    }

    public String getLanguage() {
        return language;
    }

    public String getLinkShareFacebook() {
        return linkShareFacebook;
    }

    public String getNarrator() {
        return narrator;
    }

    /**
     * Pads the list the same way as getAuthorUrls: an empty narrator list gets a single "" stored
     * in it before it is returned.
     */
    public List<String> getNarratorUrls() {
        if (narratorUrls.size() <= 0)
            narratorUrls.add("");
        return narratorUrls;
    }

    public String getPaysBuyProductId() {
        return paysBuyProductId;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    /**
     * Uses the flat price field. Exactly -1 gives "N/A". Any other value gives the float's string
     * form, a space and the currency: price 99 with currency "X" gives "99.0 X", and a null
     * currency prints as "null".
     */
    public String getFormattedPrice() {
        if (getPrice() == -1) {
            return "N/A";
        } else {
            return getPrice() + " " + getCurrency();
        }
    }

    /**
     * The checks run in this order. isFree wins and returns "Free" even when a price is set. A
     * null priceInfo, or a PriceInfo price of 0, returns "". Otherwise the PriceInfo price is
     * formatted to two decimals in the default locale, followed by a space and the currency, so
     * 3.5 gives "3.50 X".
     */
    public String getFormattedPriceWithCurrency() {
        if (isFree()) {
            return "Free";
        }
        if (getPriceInfo() == null) {
            return "";
        }

        if (getPriceInfo().getPrice() == 0) {
            return "";
        }
        return String.format("%.02f", getPriceInfo().getPrice()) + ' ' + getCurrency();
    }

    /**
     * Runs the same checks in the same order as getFormattedPriceWithCurrency. The last step
     * returns PriceInfo's own price text instead of building one from the currency field.
     */
    public String getPriceText3() {
        if (isFree()) {
            return "Free";
        }

        if (getPriceInfo() == null) {
            return "";
        }

        if (getPriceInfo().getPrice() == 0) {
            return "";
        }

        return getPriceInfo().getPriceText();
    }

    public String getPublishDate() {
        return publishDate;
    }


    public String getPublisher() {
        return publisher;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }


}
