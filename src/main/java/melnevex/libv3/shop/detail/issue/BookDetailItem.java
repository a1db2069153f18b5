/*
 * Adapts a book detail record to the DetailItem view, building display strings from its nested
 * publisher, category, author and content-info objects. Publisher, categories and the author list
 * are null-checked, so missing ones give empty strings. Missing PDF content info gives false for
 * the interactive flags. Rank, price and format texts are built by private helpers, and getFormats
 * lists a display name for each content type present.
 */
package melnevex.libv3.shop.detail.issue;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import common.util.collection.CollectionUtils;

import melnevex.lib.content.ContentFormat2;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Serializable both directly and through DetailItem; serializing an instance also needs the held
 * BookDetailInfo to be serializable.
 */
public class BookDetailItem implements DetailItem<BookDetailInfo>, Serializable{

    private BookDetailInfo detail;

    public BookDetailItem(BookDetailInfo detail) {
        this.detail = detail;
    }

    /**
     * Builds text such as #3 in Fiction from the secondary rank and category name. A missing
     * category or an empty name gives an empty string, whatever the rank.
     */
    private String formatSecondaryRank(BookDetailInfo detail) {
        if (detail.getSecondaryCategory() != null && !TextUtils.isEmpty(detail.getSecondaryCategory().getName())) {
            return "#"
                    + detail.getSecondaryCategoryRank()
                    + " in "
                    + detail.getSecondaryCategory().getName();
        }
        return "";
    }

    private String formatFileType(List<Integer> fileTypes) {
        if (fileTypes.isEmpty()) {
            return "PDF";
        }
        if (fileTypes.get(0).byteValue() == 3) {
            return "EPUB";
        }
        return "PDF";
    }

    /**
     * Gives two decimals in the default locale plus the currency after a space, e.g. 9.99 and USD
     * give 9.99 USD; without a currency only the number is returned.
     */
    private String formatPrice(BookDetailInfo detail) {
        if (detail.getCoverPriceCurrency() != null) {
            return String.format("%.02f", detail.getCoverPrice())
                    + " "
                    + detail.getCoverPriceCurrency();
        } else {
            return String.valueOf(String.format("%.02f", detail.getCoverPrice()));
        }
    }

    /**
     * Collects display names for PDF and then EPUB content, appends a separator after each, then
     * trims and chops the last character. With both present and names A and B, the string builds
     * to "A , B , ", trim gives "A , B ," and chop leaves "A , B ". With neither present it stays
     * empty.
     */
    private String formatFormats(BookDetailInfo detail) {
        List<String> formatArray = new ArrayList<>();

        if (detail.getPdfContentInfo() != null) {
            formatArray.add(ContentFormat2.PDF.getDisplayName());
        }

        if (detail.getEpubContentInfo() != null) {
            formatArray.add(ContentFormat2.Epub.getDisplayName());
        }

        String formats = "";
        for (String format : formatArray) {
            formats = formats.concat(format).concat(" , ");
        }

        formats = StringUtils.chop(formats.trim());
        return formats;
    }

    /**
     * Mirror of formatSecondaryRank for the primary category; rank 12 and name Travel give #12 in
     * Travel.
     */
    private String formatPrimaryRank(BookDetailInfo detail) {
        if (detail.getPrimaryCategory() != null && !TextUtils.isEmpty(detail.getPrimaryCategory().getName())) {
            return "#"
                    + detail.getPrimaryCategoryRank()
                    + " in "
                    + detail.getPrimaryCategory().getName();
        }
        return "";
    }

    @Override
    public String getPriceText() {
        return formatPrice(detail);
    }

    @Override
    public String getPublisherName() {
        if (detail.getPublisher() != null) {
            return detail.getPublisher().getName();
        }
        return "";
    }

    @Override
    public String getSecondaryCategoryLink() {
        if (detail.getSecondaryCategory() == null)
            return "";

        return detail.getSecondaryCategory().getLinkSortUrl();
    }

    @Override
    public String getPrimaryRankText() {
        return formatPrimaryRank(detail);
    }

    @Override
    public String getAuthorLink() {
        // Links only to the first author; a null or empty author list gives an empty string.
        if (CollectionUtils.isNullOrEmpty(detail.getAuthors())) {
            return "";
        } else {
            return detail.getAuthors().get(0).getLinkSortUrl();
        }
    }

    @Override
    public String getPrimaryCategoryName() {
        if (detail.getPrimaryCategory() != null) {
            return detail.getPrimaryCategory().getName();
        }
        return "";
    }

    @Override
    public boolean isBackIssueFree() {
        return detail.isFreeBackIssue();
    }

    @Override
    public String getAuthor() {
        String authorString = "";
        // A null author list gives an empty string, as getAuthorLink does for null and empty.
        if (detail.getAuthors() == null) {
            return authorString;
        }
        // Each name is followed by " ," and chop drops the final comma. So Ann and Bob build "Ann
        // ,Bob ," and end as "Ann ,Bob ", while an empty list stays empty.
        for (BookDetailAuthor author : detail.getAuthors()) {
            authorString = authorString.concat(author.getName()) + " ,";
        }

        authorString = StringUtils.chop(authorString);
        return authorString;
    }

    @Override
    public String getHeadCode() {
        return detail.getHeadCode();
    }

    @Override
    public String getIssueCode() {
        return detail.getCode();
    }

    @Override
    public String getIssueName() {
        return detail.getName();
    }

    @Override
    public String getPublisherId() {
        if (detail.getPublisher() != null) {
            // Concatenation with an empty string turns the id into text; the category id getters
            // below use the same pattern.
            return "" + detail.getPublisher().getId();
        }
        return "";
    }

    @Override
    public String getSecondaryRankText() {
        return formatSecondaryRank(detail);
    }

    @Override
    public boolean isDisplayingAds() {
        return detail.isDisplayAds();
    }

    @Override
    public boolean isFree() {
        return detail.isFree();
    }

    @Override
    public boolean isMarker() {
        return detail.isMarker();
    }

    @Override
    public String getOverallRankText() {
        // For example, best seller rank 5 gives #5 Overall.
        return "#" + detail.getBestSellerRank() + " Overall";
    }

    @Override
    public String getPublisherLinkUrl() {
        if (detail.getPublisher() == null) {
            return "";
        } else {
            return detail.getPublisher().getLinkSortUrl();
        }
    }

    @Override
    public String getSecondaryCategoryName() {
        if (detail.getSecondaryCategory() != null) {
            return detail.getSecondaryCategory().getName();
        }
        return "";
    }

    @Override
    public boolean supportsInteractiveAudio() {
        // The interactive flags are read from PDF content info only; without it all three report
        // false, whatever the EPUB content info holds.
        return detail.getPdfContentInfo() != null && detail.getPdfContentInfo().isSupportInteractiveAudio();
    }

    @Override
    public boolean supportsInteractiveImage() {
        return detail.getPdfContentInfo() != null && detail.getPdfContentInfo().isSupportInteractiveImage();
    }

    @Override
    public String getFormats() {
        return formatFormats(detail);
    }

    @Override
    public String getPrimaryCategoryId() {
        if (detail.getPrimaryCategory() != null) {
            return "" + detail.getPrimaryCategory().getId();
        }
        return "";
    }

    @Override
    public boolean isFreemiumIssue() {
        return detail.isFreemium();
    }

    @Override
    public boolean hasSample() {
        // Sample availability comes from the record's own flag, not from a URL as in the audio
        // item.
        return detail.isGetSample();
    }

    @Override
    public String getSecondaryCategoryId() {
        if (detail.getSecondaryCategory() != null) {
            return "" + detail.getSecondaryCategory().getId();
        }
        return "";
    }

    @Override
    public boolean supportsInteractiveVideo() {
        return detail.getPdfContentInfo() != null && detail.getPdfContentInfo().isSupportInteractiveVideo();
    }

    @Override
    public String getPrimaryCategoryLink() {
        if (detail.getPrimaryCategory() == null)
            return "";

        return detail.getPrimaryCategory().getLinkSortUrl();
    }

    @Override
    public String getCoverUrl() {
        return detail.getCoverImageUrl();
    }

    @Override
    public BookDetailInfo getData() {
        return detail;
    }
}
