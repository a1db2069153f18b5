/*
 * Defines a getter-only view of a shop item's details: display strings, links, ids and flags.
 * Callers can read these without knowing the item's model type T. Extending Serializable lets
 * implementations be serialized when their held data is serializable too.
 */
package melnevex.libv3.shop.detail.issue;

import java.io.Serializable;

public interface DetailItem<T> extends Serializable {

    /**
     * The implementations here return the wrapped model object itself, so changes made through it
     * show in every other getter.
     */
    T getData();

    String getCoverUrl();

    String getPublisherName();

    String getPublisherLinkUrl();

    String getPrimaryCategoryLink();

    String getSecondaryCategoryLink();

    String getAuthorLink();

    String getIssueName();

    String getIssueCode();

    String getHeadCode();

    String getFormats();

    String getOverallRankText();

    String getPrimaryRankText();

    String getSecondaryRankText();

    String getPrimaryCategoryName();

    String getSecondaryCategoryName();

    String getPublisherId();

    String getPrimaryCategoryId();

    String getSecondaryCategoryId();

    String getAuthor();

    boolean isFree();

    boolean isFreemiumIssue();

    boolean isMarker();

    boolean isBackIssueFree();

    boolean isDisplayingAds();

    String getPriceText();

    boolean supportsInteractiveAudio();

    boolean supportsInteractiveVideo();

    boolean supportsInteractiveImage();

    boolean hasSample();
}
