/*
 * Adapts a feature item to ContentInfo. The issue name and the author both return the description,
 * and the content type and Disney flag come from the feature. The marker flag is always false. For
 * a ShopItem with a parent code, that parent code replaces the issue code.
 */
package melnevex.libv3.purchase.options.content;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.feature.FeatureItem;

public class FeatureContentInfo implements ContentInfo {
    private FeatureItem feature;

    public FeatureContentInfo(FeatureItem feature) {
        this.feature = feature;
    }

    @Override
    public String getIssueName() {
        return feature.getDescription();
    }

    @Override
    public String getMagazineName() {
        return feature.getTitle();
    }

    @Override
    public String getIssueCode() {
        // Prefers the parent code. A ShopItem with parent code "P1" reports "P1", while a ShopItem
        // with an empty parent, or any other feature, reports its own issue code. getParentCode is
        // evaluated twice when it is used.
        if (!TextUtils.isEmpty(getParentCode())) {
            return getParentCode();
        }
        return feature.getIssueCode();
    }

    @Override
    public String getParentCode() {
        // Only ShopItem features carry a parent code; all others return null.
        if (feature instanceof ShopItem) {
            return ((ShopItem) feature).getParentCode();
        }
        return null;
    }

    @Override
    public String getHeadCode() {
        return feature.getHeadCode();
    }

    @Override
    public String getAuthor() {
        return feature.getDescription();
    }

    @Override
    public String getCoverUrl() {
        return feature.getImageUrl();
    }

    @Override
    public ContentType getContentType() {
        return feature.getContentType();
    }

    @Override
    public boolean isDisney() {
        return feature.isDisney();
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}
