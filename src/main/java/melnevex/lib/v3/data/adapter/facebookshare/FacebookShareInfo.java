/*
 * Read-only set of share-post fields plus a promotion flag, implemented by adapter classes.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

public interface FacebookShareInfo
{
    String getCaption();

    String getDescription();

    String getName();

    String getPictureURL();

    String getShareLink();

    boolean isSharePromotionBook();
}
