/*
 * Wraps a V4 widget info as a ShopItem for shop lists. Display fields are read from the info on
 * each call, while price, price text and parent code are mutable state that callers fill in
 * through the setters. Unlike the other getters, the content type comes from the value passed to
 * the constructor. The issue code is taken from the attached product, or else parsed out of the
 * link URL.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

/**
 * Shop item backed by a V4 widget info.
 */

public class WidgetInfoServiceItem implements ShopItem {

    private final WidgetInfoServiceV4 info;
    private String priceText = "";
    /**
     * Null until setParentCode is called; getParentCode hands back whatever was last set.
     */
    private String parentCode;
    // -404 marks a price that has not been set
    private float price = -404;
    private double rate;

    private int contentType;

    public WidgetInfoServiceItem(WidgetInfoServiceV4 info, int contentType) {
        this.info = info;
        this.contentType = contentType;
    }

    @Override
    public String getId2() {
        return info.getLinkUrl();
    }

    @Override
    public boolean isFree() {
        return this.info.isMatureContent();
    }

    @Override
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    @Override
    public ContentType getContentType() {
        // Built from the constructor's contentType rather than from the info, so isDisney also
        // depends on the type the caller passed in.
        return ContentType.parseType(contentType);
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public Object getData() {
        return this.info;
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getHeadCode() {
        // A missing info or product yields "" rather than an exception.
        return info != null && info.getProduct() != null
                ? this.info.getProduct().getMagazineCode() : "";
    }

    @Override
    public String getImageUrl() {
        return info.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        if (info != null) {
            // A product id takes precedence over the link. With a query, "a/b/123?x=1" has '?' at
            // index 7 and the last '/' before it at 3, so characters 4 to 7 give "123".
            if (info.getProduct() != null) {
                return info.getProduct().getId();
            } else if (info.getLinkUrl() != null) {
                // take the last path segment of the link, without the query
                if (info.getLinkUrl().contains("?")) {
                    // Only a '/' before the first '?' counts, so a slash in the query is ignored.
                    return TextUtils.substring(info.getLinkUrl(),
                            TextUtils.lastIndexOf(info.getLinkUrl(), '/',
                                    TextUtils.indexOf(info.getLinkUrl(), '?')) + 1,
                            TextUtils.indexOf(info.getLinkUrl(), '?'));
                } else {
                    // Without a query, "a/b/123" gives "123". A link with no '/' makes lastIndexOf
                    // return -1, so the start is 0 and the whole link is returned.
                    return TextUtils.substring(info.getLinkUrl(),
                            TextUtils.lastIndexOf(info.getLinkUrl(), '/') + 1,
                            info.getLinkUrl().length());
                }
            }
        }
        // Reached when info is null or has neither a product nor a link.
        return "";
    }

    @Override
    public String getParentCode() {
        return parentCode;
    }

    @Override
    public String getPrice() {
        // Until setPrice stores another value, the sentinel yields "N/A". Otherwise the float is
        // printed by String.valueOf, so 4.99f gives "4.99".
        if (price == -404) {
            return "N/A";
        }
        return String.valueOf(price);
    }



    @Override
    public String getPriceText() {
        // The info's free flag wins over any stored text, so a free item shows "Free" even after
        // setPriceText. With neither, the result is "".
        if (info.isFree()) {
            return "Free";
        } else if(!TextUtils.isEmpty(priceText)) {
            return priceText;
        }
        return "";
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public String getTitle() {
        String title = info.getTitle();
        if (contentType == ContentType.BOOK.getIntValue()) {
            title = info.getTitle();
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            title = info.getDescription();
        }
        return title;
    }

    @Override
    public String getAuthor() {
        return info.getHighlightedText();
    }

    @Override
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public boolean isDisney() {
        return ContentType.parseType(contentType).equals(ContentType.DISNEYBOOK);
    }

    @Override
    public String getPaymentMethodCode() {
        // Only the first of the info's other payment methods is consulted. Its method code is
        // returned, or "" when the info or the list is null or empty.
        return info != null && info.getOtherPaymentMethods() != null
                && info.getOtherPaymentMethods().size() != 0
                ? ((OtherPaymentMethodInfo) this.info.getOtherPaymentMethods().get(0)).getMethodCode() : "";
    }

    @Override
    public String getPaymentProductId() {
        // Reads the product id from that same first payment method, and returns "" when there is
        // none.
        return CollectionUtils.isEmpty(info.getOtherPaymentMethods())
                || info.getOtherPaymentMethods() == null
                || info.getOtherPaymentMethods().size() == 0 ? ""
                : ((OtherPaymentMethodInfo) info.getOtherPaymentMethods().get(0)).getProductId();
    }

    @Override
    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    @Override
    public String getSubtitle() {
        return info.getHighlightedColor();
    }

    @Override
    public String getSlug() {
        return "";
    }

    @Override
    public boolean isPurchased() {
        return true;
    }

    @Override
    public int getPermission() {
        return 0;
    }


}
