/*
 * Wraps an IssueData as a ShopItem so other-issue entries can go into shop adapters. Issue fields
 * are forwarded from the data, and the content type is fixed at construction. parentCode is held
 * only once setParentCode has been called. Shop fields the data lacks, such as price, author, slug
 * and rate, return fixed empty, zero, true or null values.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.item;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.IssueData;

public class WrappedOtherIssueItem implements ShopItem {
    private IssueData data;
    private String parentCode;
    private ContentType contentType;

    public WrappedOtherIssueItem(IssueData data, ContentType contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    @Override
    public String getId2() {
        // The link URL doubles as the item's second id.
        return data.getLinkUrl();
    }

    @Override
    public boolean isFree() {
        return data.isMatureContent();
    }

    @Override
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public String getDescription() {
        return data.getDescription();
    }

    @Override
    public String getHeadCode() {
        return data.getHeadCode();
    }

    @Override
    public String getImageUrl() {
        return data.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return data.getCode();
    }

    /**
     * contentType must be non-null because equals is called on it. Any type other than DISNEYBOOK
     * gives false.
     */
    @Override
    public boolean isDisney() {
        return contentType.equals(ContentType.DISNEYBOOK);
    }

    @Override
    public IssueData getData() {
        return data;
    }

    @Override
    public String getTitle() {
        return data.getTitle();
    }

    /**
     * Reported as purchased for every wrapped entry.
     */
    @Override
    public boolean isPurchased() {
        return true;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public int getPermission() {
        return 0;
    }

    @Override
    public String getPrice() {
        return "";
    }

    @Override
    public String getPriceText() {
        return "";
    }

    @Override
    public String getSlug() {
        return "";
    }

    @Override
    public double getRate() {
        return 0;
    }

    @Override
    public String getParentCode() {
        // Null until setParentCode has been called.
        return parentCode;
    }

    /**
     * Discards the price, so getPrice still returns an empty string afterwards.
     */
    @Override
    public void setPrice(float price) {

    }

    @Override
    public String getPaymentMethodCode() {
        return null;
    }

    @Override
    public String getPaymentProductId() {
        return "";
    }

    /**
     * Also discards its argument; getPriceText stays empty.
     */
    @Override
    public void setPriceText(String priceText) {

    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
