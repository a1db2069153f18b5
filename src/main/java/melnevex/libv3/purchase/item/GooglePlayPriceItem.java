/*
 * Wraps a GooglePurchaseInfo as a PriceItem for an in-app product sold through Google Play. The
 * title and purchase code are copied from the info at construction, with the product id serving as
 * the purchase code. Price and price text start as 0 and PriceItem.pendingPrice and change only
 * through setPrice and setPriceText, so callers must set them before a real price appears. The
 * onePrice flag picks between the INAPP_ONEPRICE and INAPP types.
 */
package melnevex.libv3.purchase.item;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;

public class GooglePlayPriceItem implements PriceItem {

    private GooglePurchaseInfo purchaseInfo;
    /**
     * Holds the pendingPrice marker until setPriceText replaces it.
     */
    private String priceText = PriceItem.pendingPrice;
    private int price;
    private String title;
    private String author;
    private String purchaseCode;
    private boolean onePrice;
    private String issueCode;

    private ContentType contentType;
    private boolean subscriptionIssues;

    private boolean disney;

    public GooglePlayPriceItem(String author,GooglePurchaseInfo purchaseInfo, String issueCode,boolean subscriptionIssues, boolean onePrice, ContentType contentType, boolean disney) {
        this.purchaseInfo = purchaseInfo;
        this.subscriptionIssues=subscriptionIssues;
        this.title = purchaseInfo.getTitle();
        // The product id, not a purchase code from the info, becomes the initial purchase code;
        // setPurchaseCode can later replace it.
        this.purchaseCode = this.purchaseInfo.getProductId();
        this.onePrice = onePrice;
        this.issueCode=issueCode;
        this.author=author;
        this.contentType=contentType;
        this.disney=disney;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public String getCurrencyString() {
        // No currency code is kept for this item, so an empty string is returned rather than null.
        return "";
    }

    @Override
    public List<Integer> getImageResources() {
        // A new one-element list is built on every call, so a caller changing it does not affect
        // later calls.
        final List<Integer> list = new ArrayList<>(1);
        list.add(R.drawable.pay_google_play);
        return list;
    }

    @Override
    public String getImageUrl() {
        return purchaseInfo.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public int getIssueCount() {
        // Always one issue per payment; the info's issue amount is not consulted, unlike the other
        // items.
        return 1;
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        return new ArrayList<>();
    }

    @Override
    public float getPrice() {
        // The int price is widened to float and stays 0 until setPrice is called.
        return price;
    }

    @Override
    public PriceItemType getPriceItemType() {
        return onePrice ? PriceItemType.INAPP_ONEPRICE : PriceItemType.INAPP;
    }

    @Override
    public String getPriceText() {
        return priceText;
    }

    @Override
    public String getPurchaseCode() {
        return purchaseCode;
    }

    @Override
    public String getPurchaseMethod() {
        return "Google Play";
    }

    @Override
    public String getTextPromotion() {
        // The promotion text is used only when it is non-null and non-empty; otherwise the copied
        // title is returned, e.g. an empty promotion text yields the title.
        return purchaseInfo.getPromotionText()!=null && !purchaseInfo.getPromotionText().isEmpty()?purchaseInfo.getPromotionText():title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return null;
    }

    @Override
    public boolean isDisney() {
        return disney;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * Leaves every field at its default except priceText, which still starts as pendingPrice from
     * its initializer.
     */
    public GooglePlayPriceItem() {
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }
}
