/*
 * Adapts a magazine detail record to the DetailItem view. Magazine-level data (name, publisher,
 * categories, ranks, price, free flag) comes from the record, and issue-level data (code, cover,
 * issue flags, content info) comes from its available issue. Publisher and categories are
 * null-checked as in the book item. The available issue is checked only by isMarker, hasSample and
 * the interactive flags, so the other issue getters need it to be present.
 */
package melnevex.libv3.shop.detail.issue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

import org.apache.commons.lang3.StringUtils;

public class MagazineDetailItem implements DetailItem<MagazineDetailInfo> {

    private MagazineDetailInfo detail;

    public MagazineDetailItem(MagazineDetailInfo detail) {
        this.detail = detail;
    }

    /**
     * Produces text such as #2 in News for the secondary category, or an empty string when the
     * category or its name is missing.
     */
    private String formatSecondaryRank(MagazineDetailInfo detail) {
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
     * Two decimals in the default locale, then the currency after a space if set; 3.5 with GBP
     * gives 3.50 GBP, and without a currency just 3.50.
     */
    private String formatPrice(MagazineDetailInfo detail) {
        if (detail.getCoverPriceCurrency() != null) {
            return String.format("%.02f", detail.getCoverPrice())
                    + " "
                    + detail.getCoverPriceCurrency();
        } else {
            return String.valueOf(String.format("%.02f", detail.getCoverPrice()));
        }
    }

    /**
     * Only PDF content of the available issue is checked, so the available issue must not be null
     * here. The result is either empty or the PDF display name X built as "X , ", trimmed to "X ,"
     * and chopped to "X ".
     */
    private String formatFormats(MagazineDetailInfo detail) {
        List<String> formatArray = new ArrayList<>();

        if (detail.getAvailableIssue().getPdfContentInfo() != null) {
            formatArray.add(ContentFormat2.PDF.getDisplayName());
        }

        String formats = "";
        for (String format : formatArray) {
            formats = formats.concat(format).concat(" , ");
        }

        formats = StringUtils.chop(formats.trim());
        return formats;
    }

    /**
     * Same as formatSecondaryRank, but for the primary category and its rank.
     */
    private String formatPrimaryRank(MagazineDetailInfo detail) {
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
        // Always empty; no author link is read from the magazine record.
        return "";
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
        return detail.getAvailableIssue().isFreeBackIssue();
    }

    @Override
    public String getAuthor() {
        // The author text is the available issue's name, while getIssueName below gives the
        // magazine name.
        return detail.getAvailableIssue().getName();
    }

    @Override
    public String getHeadCode() {
        return detail.getHeadCode();
    }

    @Override
    public String getIssueCode() {
        // The issue code belongs to the available issue, whereas getHeadCode reads the magazine
        // record itself.
        return detail.getAvailableIssue().getCode();
    }

    @Override
    public String getIssueName() {
        return detail.getMagazineName();
    }

    @Override
    public String getPublisherId() {
        if (detail.getPublisher() != null) {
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
        return detail.getAvailableIssue().isDisplayAds();
    }

    @Override
    public boolean isFree() {
        return detail.isFree();
    }

    @Override
    public boolean isMarker() {
        // A missing available issue means not a marker, unlike isBackIssueFree above, which reads
        // the issue directly.
        return detail.getAvailableIssue() != null && detail.getAvailableIssue().isMarker();
    }

    @Override
    public String getOverallRankText() {
        // For example, best seller rank 7 gives #7 Overall.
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
        // Each interactive flag needs both the available issue and its PDF content info; if either
        // is missing, the flag is false.
        return detail.getAvailableIssue() != null && detail.getAvailableIssue().getPdfContentInfo() != null && detail.getAvailableIssue().getPdfContentInfo().isSupportInteractiveAudio();
    }

    @Override
    public boolean supportsInteractiveImage() {
        return detail.getAvailableIssue() != null && detail.getAvailableIssue().getPdfContentInfo() != null && detail.getAvailableIssue().getPdfContentInfo().isSupportInteractiveImage();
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
        return detail.getAvailableIssue().isFreemium();
    }

    @Override
    public String getSecondaryCategoryId() {
        if (detail.getSecondaryCategory() != null) {
            return "" + detail.getSecondaryCategory().getId();
        }
        return "";
    }

    @Override
    public boolean hasSample() {
        // Reads the issue's own sample flag, and gives false when there is no available issue.
        return detail.getAvailableIssue() != null && detail.getAvailableIssue().isGetSample();
    }

    @Override
    public boolean supportsInteractiveVideo() {
        return detail.getAvailableIssue() != null && detail.getAvailableIssue().getPdfContentInfo() != null && detail.getAvailableIssue().getPdfContentInfo().isSupportInteractiveVideo();
    }

    @Override
    public String getPrimaryCategoryLink() {
        if (detail.getPrimaryCategory() == null)
            return "";

        return detail.getPrimaryCategory().getLinkSortUrl();
    }

    @Override
    public String getCoverUrl() {
        // The cover comes from the available issue, so a null issue throws NullPointerException
        // here, unlike in hasSample.
        return detail.getAvailableIssue().getCoverImageUrl();
    }

    @Override
    public MagazineDetailInfo getData() {
        return detail;
    }
}
