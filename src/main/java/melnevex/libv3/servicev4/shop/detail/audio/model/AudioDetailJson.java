/*
 * Holds the audio detail payload carried inside an ApiResponse, with one field per JSON key named
 * by its SerializedName annotation, and converts it into a UserLibraryInfo for library use.
 * AudioDetailRequest fetches this type. getUserLibraryIssueInfo copies title, id, cover, author,
 * narrator and publisher into a new UserLibraryInfo, sets fixed audio-specific flags, then picks a
 * numeric issue type from that info's own type checks. Apart from setContentRevision, no field
 * changes after parsing.
 */
package melnevex.libv3.servicev4.shop.detail.audio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class AudioDetailJson extends ApiResponse<AudioDetailJson.AudioDetailInfo> {

    /**
     * Serializable, so a parsed detail can be stored or passed on as a whole; every field is a
     * String, a List of String or a primitive.
     */
    public static class AudioDetailInfo implements Serializable {

        /**
         * The four store product ids (App Store, one-price App Store, Google Play, PaysBuy) are
         * read only through their getters; getUserLibraryIssueInfo copies none of them.
         */
        @SerializedName("appStoreOnePriceProductId")
        private String appStoreOnePriceProductId;
        @SerializedName("appStoreProductId")
        private String appStoreProductId;
        @SerializedName("audioId")
        private String audioId;
        @SerializedName("author")
        private String author;
        /**
         * The author and narrator lists have no initializer, so they are null when their keys are
         * absent; only the single author and narrator strings go into UserLibraryInfo.
         */
        @SerializedName("authorIds")
        private List<String> authorIds;
        @SerializedName("authorNames")
        private List<String> authorNames;
        @SerializedName("authorUrls")
        private List<String> authorUrls;
        @SerializedName("category")
        private String category;
        @SerializedName("categoryId")
        private String categoryId;
        @SerializedName("categoryUrl")
        private String categoryUrl;
        @SerializedName("chapter")
        private String chapter;
        /**
         * Defaults to 0 when absent; it is copied into UserLibraryInfo and is the only field with
         * a setter, so a caller can replace it before converting.
         */
        @SerializedName("contentRevision")
        private int contentRevision;
        @SerializedName("country")
        private String country;
        @SerializedName("coverUrl")
        private String coverUrl;
        @SerializedName("currency")
        private String currency;
        @SerializedName("description")
        private String description;
        /**
         * duration, size, rating, publishDate and saleDate stay as raw strings and are not parsed
         * here.
         */
        @SerializedName("duration")
        private String duration;
        @SerializedName("format")
        private String format;
        @SerializedName("googlePlayProductId")
        private String googlePlayProductId;
        /**
         * Booleans default to false when their keys are missing; isFree and isMatureContent use
         * getIs-style getters while the others use is-style getters.
         */
        @SerializedName("isDisplayAds")
        private boolean isDisplayAds;
        @SerializedName("isFree")
        private boolean isFree;
        @SerializedName("isFreeBackIssue")
        private boolean isFreeBackIssue;
        @SerializedName("isFreemium")
        private boolean isFreemium;
        @SerializedName("isMatureContent")
        private boolean isMatureContent;
        @SerializedName("isbn")
        private String isbn;
        @SerializedName("language")
        private String language;
        @SerializedName("linkShareFacebook")
        private String linkShareFacebook;
        @SerializedName("narrator")
        private String narrator;
        @SerializedName("narratorIds")
        private List<String> narratorIds;
        @SerializedName("narratorNames")
        private List<String> narratorNames;
        @SerializedName("narratorUrls")
        private List<String> narratorUrls;
        @SerializedName("paysBuyProductId")
        private String paysBuyProductId;
        @SerializedName("permissionLevel")
        private String permissionLevel;
        /**
         * A missing price key and a price of zero both read as 0.0; whether the item is free comes
         * from the separate isFree flag.
         */
        @SerializedName("price")
        private float price;
        @SerializedName("publishDate")
        private String publishDate;
        @SerializedName("publisher")
        private String publisher;
        @SerializedName("publisherId")
        private String publisherId;
        @SerializedName("publisherUrl")
        private String publisherUrl;
        @SerializedName("rating")
        private String rating;
        @SerializedName("saleDate")
        private String saleDate;
        @SerializedName("sampleFileUrl")
        private String sampleFileUrl;
        @SerializedName("size")
        private String size;
        @SerializedName("subCategory")
        private String subCategory;
        @SerializedName("subCategoryId")
        private String subCategoryId;
        @SerializedName("subCategoryUrl")
        private String subCategoryUrl;
        @SerializedName("title")
        private String title;

        public String getAppStoreOnePriceProductId() {
            return appStoreOnePriceProductId;
        }

        public String getAppStoreProductId() {
            return appStoreProductId;
        }

        public String getAudioId() {
            return audioId;
        }

        public String getAuthor() {
            return author;
        }

        public List<String> getAuthorIds() {
            return authorIds;
        }

        public List<String> getAuthorNames() {
            return authorNames;
        }

        public List<String> getAuthorUrls() {
            return authorUrls;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryUrl() {
            return categoryUrl;
        }

        public String getChapter() {
            return chapter;
        }

        public int getContentRevision() {
            return contentRevision;
        }

        public String getCountry() {
            return country;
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

        public String getDuration() {
            return duration;
        }

        public String getFormat() {
            return format;
        }

        public String getGooglePlayProductId() {
            return googlePlayProductId;
        }

        public boolean getIsFree() {
            return isFree;
        }

        public boolean getIsMatureContent() {
            return isMatureContent;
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

        public List<String> getNarratorIds() {
            return narratorIds;
        }

        public List<String> getNarratorNames() {
            return narratorNames;
        }

        public List<String> getNarratorUrls() {
            return narratorUrls;
        }

        public String getPaysBuyProductId() {
            return paysBuyProductId;
        }

        public String getPermissionLevel() {
            return permissionLevel;
        }

        public float getPrice() {
            return price;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getPublisherId() {
            return publisherId;
        }

        public String getPublisherUrl() {
            return publisherUrl;
        }

        public String getRating() {
            return rating;
        }

        public String getSaleDate() {
            return saleDate;
        }

        public String getSampleFileUrl() {
            return sampleFileUrl;
        }

        public String getSize() {
            return size;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getSubCategoryUrl() {
            return subCategoryUrl;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns a new UserLibraryInfo on each call, built from this object's fields and the
         * caller's arguments.
         */
        public UserLibraryInfo getUserLibraryIssueInfo(ContentType contentType,int permissionLevel) {
            UserLibraryInfo info = new UserLibraryInfo();
            // The contentRevision value here, including any value set through setContentRevision,
            // becomes the library entry's revision.
            info.setContentRevision(getContentRevision());
            // Buffet, à la carte and complete are always set false here, whatever the detail
            // fields say.
            info.setIsBuffet(false);
            info.setIsALaCarte(false);
            // The title fills the magazine name and, a few lines below, the reader display title;
            // audioId becomes the issue code.
            info.setMagazineName(getTitle());
            info.setIssueCode(getAudioId());
            info.setCoverUrl(getCoverUrl());
            info.setComplete(false);
            info.setAuthor(getAuthor());
            info.setMagazineName(getTitle());
            // The int argument is used, not the permissionLevel string field of this object.
            info.setPermissionLevel(permissionLevel);
            info.setDisplayTitleReader(getTitle());
            // The item type string and the active format are both fixed to audio for every detail
            // converted here.
            info.setItemType("Audio");
            info.setIsMatureContent(getIsMatureContent());
            info.setNarrator(getNarrator());
            info.setActiveFormat(ContentFormat2.Audio);
            // Series name and code are cleared to null, so the entry belongs to no series.
            info.setBookSeriesName(null);
            info.setBookSeriesCode(null);
            // Audio entries open in no text reader, so PDF, EPUB and Ixvavel support are all off.
            info.setSupportPdf(false);
            info.setSupportEpub(false);
            info.setSupportIxvavel(false);
            info.setPublisherId(getPublisherId());
            info.setPublisherName(getPublisher());

            // Starts at 0 and takes the value of the first matching check: book 1, magazine 0,
            // newspaper 2, audio 3, Disney 5, Skilllane 8, otherwise 1. The checks run on info
            // after all setters above, so any state they read already holds the copied values; an
            // info that passes both the book and the audio check gets 1 because book is tested
            // first.
            int magazineIssueType = 0;
            if (info.isBookType()) {
                magazineIssueType = 1;
            } else if (info.isMagazineType()) {
                // magazines keep type 0
            } else if (info.isNewsPaperType()) {
                magazineIssueType = 2;
            } else if (info.isAudioType()) {
                magazineIssueType = 3;
            } else if (info.isDisney()) {
                magazineIssueType = 5;
            } else if (info.isSkilllane()) {
                magazineIssueType = 8;
            } else {
                magazineIssueType = 1;
            }

            // Stores the chosen number, e.g. 3 when only the audio check passes, 1 when none does.
            info.setMagazineIssueType(magazineIssueType);

            return info;
        }

        public boolean isDisplayAds() {
            return isDisplayAds;
        }

        public boolean isFreeBackIssue() {
            return isFreeBackIssue;
        }

        public boolean isFreemium() {
            return isFreemium;
        }

        /**
         * Lets a caller replace the parsed revision before calling getUserLibraryIssueInfo, which
         * reads it through getContentRevision.
         */
        public void setContentRevision(int contentRevision) {
            this.contentRevision = contentRevision;
        }
    }
}
