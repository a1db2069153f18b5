/*
 * Adapts one audio detail record to the DetailItem view: each getter reads straight from the
 * record passed to the constructor, or gives a fixed answer. The price is formatted here, the
 * author link falls back to an empty string, and the sample flag comes from the sample file URL.
 */
package melnevex.libv3.shop.detail.issue;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import common.util.collection.CollectionUtils;

import melnevex.lib.content.ContentFormat2;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailItem implements DetailItem<AudioDetailJson.AudioDetailInfo> {
    /**
     * Marker status, head code and overall rank have fixed answers for audio: false, null and
     * null.
     */
    @Override
    public boolean isMarker() {
        return false;
    }

    @Nullable
    @Override
    public String getHeadCode() {
        return null;
    }

    @Nullable
    @Override
    public String getOverallRankText() {
        return null;
    }

    @Override
    public boolean supportsInteractiveAudio() {
        return true;
    }

    @Override
    public boolean supportsInteractiveImage() {
        return false;
    }

    @Override
    public boolean supportsInteractiveVideo() {
        return false;
    }

    /**
     * The record every getter reads; it is assigned only by the constructor, so all answers follow
     * that one object.
     */
    private AudioDetailJson.AudioDetailInfo detail;

    public AudioDetailItem(AudioDetailJson.AudioDetailInfo audio) {
        this.detail = audio;
    }

    /**
     * Prints the price with two decimals in the default locale, then the currency after a space
     * when there is one. For example, 4.5 with currency EUR gives 4.50 EUR, and with no currency
     * just 4.50.
     */
    private String formatPrice(AudioDetailJson.AudioDetailInfo detail) {
        if (detail.getCurrency() != null) {
            return String.format("%.02f", detail.getPrice()) + " " + detail.getCurrency();

        } else {
            return String.valueOf(String.format("%.02f", detail.getPrice()));
        }
    }

    @Override
    public String getPriceText() {
        return formatPrice(detail);
    }

    @Override
    public String getPublisherName() {
        return detail.getPublisher();
    }

    @Override
    public String getSecondaryCategoryLink() {
        return detail.getSubCategoryUrl();
    }

    @Override
    public String getPrimaryRankText() {
        // Rank text here is only the category, the same value getPrimaryCategoryName returns, with
        // no # prefix as in the book and magazine items.
        return detail.getCategory();
    }

    @Override
    public String getAuthorLink() {
        // Uses only the first author URL; a null or empty list gives an empty string rather than
        // null.
        if (!CollectionUtils.isNullOrEmpty(detail.getAuthorUrls())) {
            return detail.getAuthorUrls().get(0);
        }
        return "";
    }

    @Override
    public String getPrimaryCategoryName() {
        return detail.getCategory();
    }

    @Override
    public boolean isBackIssueFree() {
        return detail.isFreeBackIssue();
    }

    @Override
    public String getAuthor() {
        return detail.getAuthor();
    }

    @Override
    public String getIssueCode() {
        return detail.getAudioId();
    }

    @Override
    public String getIssueName() {
        return detail.getTitle();
    }

    @Override
    public String getPublisherId() {
        return detail.getPublisherId();
    }

    @Override
    public String getSecondaryRankText() {
        return detail.getSubCategory();
    }

    @Override
    public boolean isDisplayingAds() {
        return detail.isDisplayAds();
    }

    @Override
    public boolean isFree() {
        return detail.getIsFree();
    }

    @Override
    public String getPublisherLinkUrl() {
        return detail.getPublisherUrl();
    }

    @Override
    public String getSecondaryCategoryName() {
        return detail.getSubCategory();
    }

    @Override
    public String getFormats() {
        return ContentFormat2.Audio.getDisplayName();
    }

    @Override
    public String getPrimaryCategoryId() {
        return detail.getCategoryId();
    }

    @Override
    public boolean isFreemiumIssue() {
        return detail.isFreemium();
    }

    @Override
    public boolean hasSample() {
        // A sample counts as present when its file URL is neither null nor empty.
        return !TextUtils.isEmpty(detail.getSampleFileUrl());
    }

    @Override
    public String getSecondaryCategoryId() {
        return detail.getSubCategoryId();
    }

    @Override
    public String getPrimaryCategoryLink() {
        return detail.getCategoryUrl();
    }

    @Override
    public String getCoverUrl() {
        return detail.getCoverUrl();
    }

    @Override
    public AudioDetailJson.AudioDetailInfo getData() {
        return detail;
    }

}
